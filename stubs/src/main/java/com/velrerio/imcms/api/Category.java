/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class Category {

    int id;
    private final String name;
    private final CategoryType type;

    public Category(String name, CategoryType type) {
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public CategoryType getType() {
        return type;
    }
}
