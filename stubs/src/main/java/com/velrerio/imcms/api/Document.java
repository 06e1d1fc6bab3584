/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A document of the CMS, kept in memory by DocumentService. */
public class Document {

    public enum PublicationStatus { NEW, APPROVED, DISAPPROVED }

    public abstract static class Comparator implements java.util.Comparator<Document> {

        public static final Comparator HEADLINE = new Comparator() {
            public int compare(Document d1, Document d2) {
                return d1.getHeadline().compareToIgnoreCase(d2.getHeadline());
            }
        };
    }

    int id;
    final int documentTypeId;
    String name;
    String headline = "";
    String target = "_self";
    PublicationStatus publicationStatus = PublicationStatus.NEW;
    Date publicationStartDatetime;
    Date modifiedDatetime = new Date();
    final Set<Category> categories = new LinkedHashSet<Category>();
    final Map<Role, DocumentPermissionSetType> permissions = new LinkedHashMap<Role, DocumentPermissionSetType>();

    Document(int documentTypeId) {
        this.documentTypeId = documentTypeId;
    }

    public int getId() {
        return id;
    }

    /** The alias, or the id where there is none. */
    public String getName() {
        return null == name ? String.valueOf(id) : name;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getTarget() {
        return target;
    }

    public void setPublicationStatus(PublicationStatus publicationStatus) {
        this.publicationStatus = publicationStatus;
    }

    public Date getPublicationStartDatetime() {
        return publicationStartDatetime;
    }

    public void setPublicationStartDatetime(Date publicationStartDatetime) {
        this.publicationStartDatetime = publicationStartDatetime;
    }

    /** Approved, with a publication start that has come. */
    public boolean isPublished() {
        return PublicationStatus.APPROVED == publicationStatus && null != publicationStartDatetime
                && !publicationStartDatetime.after(new Date());
    }

    public Date getModifiedDatetime() {
        return modifiedDatetime;
    }

    public void setModifiedDatetime(Date modifiedDatetime) {
        this.modifiedDatetime = modifiedDatetime;
    }

    public void setPermissionSetTypeForRole(Role role, DocumentPermissionSetType type) {
        if (DocumentPermissionSetType.NONE == type) {
            permissions.remove(role);
        } else {
            permissions.put(role, type);
        }
    }

    public int getPermissionSetIdForRole(Role role) {
        DocumentPermissionSetType type = permissions.get(role);
        return (null == type ? DocumentPermissionSetType.NONE : type).getId();
    }

    public Map<Role, DocumentPermissionSet> getRolesMappedToPermissions() {
        Map<Role, DocumentPermissionSet> map = new LinkedHashMap<Role, DocumentPermissionSet>();
        for (Map.Entry<Role, DocumentPermissionSetType> entry : permissions.entrySet()) {
            map.put(entry.getKey(), new DocumentPermissionSet(entry.getValue()));
        }
        return map;
    }

    /** Whether this document holds the value in a field of the search index. */
    boolean matches(String field, String value) {
        if ("meta_id".equals(field)) return value.equals(String.valueOf(id));
        if ("status".equals(field)) return value.equals(publicationStatus.toString());
        if ("doc_type_id".equals(field)) return value.equals(String.valueOf(documentTypeId));
        if ("category_type_id".equals(field)) {
            for (Category category : categories) {
                if (value.equals(String.valueOf(category.getType().getId()))) return true;
            }
        }
        return false;
    }
}
