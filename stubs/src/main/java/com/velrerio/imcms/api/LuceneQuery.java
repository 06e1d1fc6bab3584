/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

import java.util.ArrayList;
import java.util.List;

/** A Lucene query object; its term query, or the required term queries of a boolean query, are searched. */
public class LuceneQuery extends SearchQuery {

    private final Query query;

    public LuceneQuery(Query query) {
        this.query = query;
    }

    List<String[]> getRequiredTerms() {
        List<String[]> terms = new ArrayList<String[]>();
        if (query instanceof TermQuery) {
            addTerm(terms, query);
        } else if (query instanceof BooleanQuery) {
            for (BooleanClause clause : ((BooleanQuery) query).getClauses()) {
                if (clause.isRequired()) {
                    addTerm(terms, clause.getQuery());
                }
            }
        }
        return terms;
    }

    private static void addTerm(List<String[]> terms, Query query) {
        if (query instanceof TermQuery) {
            terms.add(new String[] {((TermQuery) query).getTerm().field(), ((TermQuery) query).getTerm().text()});
        }
    }
}
