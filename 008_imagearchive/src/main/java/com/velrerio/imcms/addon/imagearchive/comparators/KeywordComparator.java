/*
 * Orders keywords alphabetically by name, for sorting keyword lists.
 */
package com.velrerio.imcms.addon.imagearchive.comparators;

import com.velrerio.imcms.addon.imagearchive.entity.Keyword;

import java.util.Comparator;

public class KeywordComparator implements Comparator<Keyword> {

    @Override
    public int compare(Keyword keyword1, Keyword keyword2) {
        // Case-sensitive, unlike FileComparator, so "Zoo" sorts before "apple".
        return keyword1.getName().compareTo(keyword2.getName());
    }
}
