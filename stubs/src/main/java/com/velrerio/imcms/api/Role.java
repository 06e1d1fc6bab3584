/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

/** A row of the roles table. Roles are equal when their ids are. */
public class Role {

    /** Users in this role are super admins. */
    public static final int SUPERADMIN_ID = 0;

    private final int id;
    private final String name;

    Role(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof Role && ((Role) o).id == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return name;
    }
}
