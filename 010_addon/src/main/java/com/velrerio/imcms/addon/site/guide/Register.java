/*
 * Models a register entry: a document id, a display name and a flag. Equality, hashing and
 * ordering all use the name alone, ignoring case, so two entries differing only in case or id
 * count as equal. An entry can be rendered as an autocomplete string or as JSON. getRegisterList
 * builds a sorted list from approved, published text documents of one category type that use the
 * "article" template.
 */
package com.velrerio.imcms.addon.site.guide;

import com.velrerio.imcms.addon.site.SiteUtils;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.TextDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * This class helps to build a form group for types REGISTER.
 */
public class Register implements Serializable, Comparable, JSONAware {

    /**
     * These defaults are what the name-only constructor leaves in place.
     */
    private int metaId = 0;
    private String name = "";
    private boolean isBprti = false;

    public Register(int metaId, String name, boolean isBprti) {
        this.metaId = metaId;
        this.name = name;
        this.isBprti = isBprti;
    }

    /**
     * Because equals looks only at the name, an entry built here equals a fully built one with the
     * same name in any case.
     */
    public Register(String name) {
        this.name = name;
    }

    public int getMetaId() {
        return metaId;
    }

    public String getName() {
        return name;
    }

    public boolean isBprti() {
        return isBprti;
    }

    public String toAutoCompleteString() {
        // Appends the id and flag inside an HTML comment, e.g. "Alpha", 12, true gives
        // "Alpha<!--12,true-->".
        return name + "<!--" + metaId + "," + isBprti + "-->";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Register register = (Register) o;

        // Ignores metaId and isBprti; the name must not be null here, in hashCode or in compareTo.
        return name.equalsIgnoreCase(register.name);

    }

    @Override
    public int hashCode() {
        // Lowercasing keeps the hash consistent with the case-insensitive equals.
        return name.toLowerCase().hashCode();
    }

    public int compareTo(Object o) {
        // Case-insensitive order, matching equals; passing anything but a Register throws
        // ClassCastException.
        return getName().compareToIgnoreCase(((Register) o).getName());
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return "Register{" +
                "metaId=" + metaId +
                ", name='" + name + '\'' +
                ", isBprti=" + isBprti +
                '}';
    }

    /**
     * @see org.json.simple.JSONAware#toJSONString()
     */
    public String toJSONString() {
        // Writes metaId and isBprti unquoted as a number and a boolean, the name quoted and
        // escaped, and the toString text as "raw", e.g.
        // {"metaId":12,"name":"Alpha","isBprti":true,"raw":"Register{...}"}.
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        sb.append("\"" + JSONObject.escape("metaId") + "\"");
        sb.append(":");
        sb.append(metaId);

        sb.append(",");

        sb.append("\"" + JSONObject.escape("name") + "\"");
        sb.append(":");
        sb.append("\"" + JSONObject.escape(name) + "\"");

        sb.append(",");

        sb.append("\"" + JSONObject.escape("isBprti") + "\"");
        sb.append(":");
        sb.append(isBprti);

        sb.append(",");

        sb.append("\"" + JSONObject.escape("raw") + "\"");
        sb.append(":");
        sb.append("\"" + JSONObject.escape(toString()) + "\"");

        sb.append("}");

        return sb.toString();
    }

    /**
     * Function to fill a register list from a category type.
     *
     * @param catTypeName                       Category Type to load Register from.
     * @param ds                                DocumentService to use to fetch from.
     * @param TEXTFIELD_POS_SYSTEM_NAME_IF_OTHER Text field holding a backup name, used instead of text field 1 when not empty
     * @param TEXTFIELD_POS_SYSTEM_IS_BPRTI     Text field telling if bprti is set
     */
    public static List<Register> getRegisterList(String catTypeName, DocumentService ds, final int TEXTFIELD_POS_SYSTEM_NAME_IF_OTHER,
    		final int TEXTFIELD_POS_SYSTEM_IS_BPRTI) {

        List<Register> retList = new ArrayList<Register>();

        int catTypeId = ds.getCategoryType(catTypeName).getId();

        // Each term carries "+", so a hit must be approved, be a text document and belong to this
        // category type.
        String query = "+status:" + Document.PublicationStatus.APPROVED + " " +
                "+doc_type_id:" + TextDocument.TYPE_ID + " " +
                "+category_type_id:" + catTypeId;

        // This helper returns an empty list on any search failure, so a failed search yields an
        // empty result rather than an exception; it also keeps only published documents.
        List<Document> docs = SiteUtils.getDocuments(query, Document.Comparator.HEADLINE, new SiteUtils.DocumentPublishedPredicate(), ds);

        // Keeps only documents whose template is named exactly "article"; the cast relies on the
        // doc_type_id term limiting hits to text documents.
        CollectionUtils.filter(docs, new Predicate() {
            public boolean evaluate(Object object) {
                return "article".equals(((TextDocument) object).getTemplate().getName());
            }
        });

        for (Document doc : docs) {
            TextDocument textDoc = (TextDocument) doc;
            // The name comes from the backup field when that field is non-empty, otherwise from
            // field 1, e.g. "" and "Alpha" gives "Alpha"; the flag is false unless the field reads
            // "true".
            retList.add(new Register(
                    doc.getId(),
                    StringUtils.defaultIfEmpty(SiteUtils.getTextFieldDoc(textDoc, TEXTFIELD_POS_SYSTEM_NAME_IF_OTHER), SiteUtils.getTextFieldDoc(textDoc, 1)),
                    SiteUtils.getBooleanFromTextField(textDoc, TEXTFIELD_POS_SYSTEM_IS_BPRTI, false)));
        }

        // Replaces the headline order with case-insensitive name order; entries with equal names
        // are all kept.
        Collections.sort(retList);

        return retList;
    }

}
