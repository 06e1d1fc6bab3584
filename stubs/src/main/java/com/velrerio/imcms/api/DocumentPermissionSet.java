/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

/** The permissions a role has on a document; the ids are those of DocumentPermissionSetType. */
public class DocumentPermissionSet {

    public static final int FULL = 0;

    private final DocumentPermissionSetType type;

    DocumentPermissionSet(DocumentPermissionSetType type) {
        this.type = type;
    }

    public DocumentPermissionSetType getType() {
        return type;
    }
}
