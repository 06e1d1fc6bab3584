/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import java.util.List;

/** A search over the documents: the field and value of each required term. */
public abstract class SearchQuery {

    abstract List<String[]> getRequiredTerms();
}
