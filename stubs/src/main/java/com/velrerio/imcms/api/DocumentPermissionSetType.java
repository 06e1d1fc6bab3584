/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public enum DocumentPermissionSetType {
    FULL, READ, NONE;

    public int getId() {
        return ordinal();
    }
}
