/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class Template {

    private final String name;

    Template(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
