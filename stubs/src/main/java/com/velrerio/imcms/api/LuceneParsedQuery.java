/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import java.util.ArrayList;
import java.util.List;

/** A query in Lucene's syntax; its required terms, such as +status:APPROVED, are searched. */
public class LuceneParsedQuery extends SearchQuery {

    private final String query;

    public LuceneParsedQuery(String query) {
        this.query = query;
    }

    List<String[]> getRequiredTerms() {
        List<String[]> terms = new ArrayList<String[]>();
        for (String token : query.trim().split("\\s+")) {
            int colon = token.indexOf(':');
            if (token.startsWith("+") && colon > 1) {
                terms.add(new String[] {token.substring(1, colon), token.substring(colon + 1)});
            }
        }
        return terms;
    }
}
