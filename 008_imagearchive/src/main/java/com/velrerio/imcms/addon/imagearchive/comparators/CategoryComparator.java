/*
 * Orders categories alphabetically by name, for sorting category lists.
 */
package com.velrerio.imcms.addon.imagearchive.comparators;

import com.velrerio.imcms.addon.imagearchive.entity.Category;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Category> {

    @Override
    public int compare(Category cat1, Category cat2) {
        // Case-sensitive comparison of string code units: "Zoo" sorts before "apple".
        return cat1.getName().compareTo(cat2.getName());
    }
}
