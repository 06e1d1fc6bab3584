/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class TemplateService {

    /** The template of that name, or null where the seed data has none. */
    public Template getTemplate(String name) {
        return DocumentService.templates.get(name);
    }
}
