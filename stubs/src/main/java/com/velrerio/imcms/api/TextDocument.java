/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import org.apache.commons.lang.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A page: numbered text fields and numbered menus of other documents. */
public class TextDocument extends Document {

    public static final int TYPE_ID = 2;

    final Map<Integer, TextField> textFields = new TreeMap<Integer, TextField>();
    final Map<Integer, Menu> menus = new TreeMap<Integer, Menu>();
    Template template;

    TextDocument() {
        super(TYPE_ID);
    }

    /** The text field of that number; an empty plain one where there is none yet. */
    public TextField getTextField(int no) {
        TextField textField = textFields.get(no);
        if (null == textField) {
            textFields.put(no, textField = new TextField());
        }
        return textField;
    }

    public void setHtmlTextField(int no, String text) {
        setTextField(no, text, TextField.Format.HTML);
    }

    public void setPlainTextField(int no, String text) {
        setTextField(no, text, TextField.Format.PLAIN);
    }

    private void setTextField(int no, String text, TextField.Format format) {
        TextField textField = getTextField(no);
        textField.text = text;
        textField.format = format;
    }

    public Menu getMenu(int no) {
        Menu menu = menus.get(no);
        if (null == menu) {
            menus.put(no, menu = new Menu());
        }
        return menu;
    }

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    boolean matches(String field, String value) {
        if ("template".equals(field)) return null != template && value.equals(template.getName());
        if ("child_id".equals(field)) {
            for (Menu menu : menus.values()) {
                if (menu.documentIds.contains(Integer.valueOf(value))) return true;
            }
        }
        return super.matches(field, value);
    }

    public static class TextField {

        public enum Format { PLAIN, HTML }

        String text = "";
        Format format = Format.PLAIN;

        public String getText() {
            return text;
        }

        /** Plain text is escaped and its line breaks become br tags. */
        public String getHtmlFormattedText() {
            return Format.HTML == format ? text : StringEscapeUtils.escapeHtml(text).replaceAll("\r\n|\r|\n", "<br />");
        }

        public Format getFormat() {
            return format;
        }

        public void setFormat(Format format) {
            this.format = format;
        }
    }

    public static class Menu {

        final List<Integer> documentIds = new ArrayList<Integer>();

        /** The documents of the menu that still exist, in the order they were added. */
        public Document[] getDocuments() {
            List<Document> documents = new ArrayList<Document>();
            for (Integer id : documentIds) {
                Document document = DocumentService.documents.get(id);
                if (null != document) {
                    documents.add(document);
                }
            }
            return documents.toArray(new Document[documents.size()]);
        }

        public void addDocument(Document document) {
            if (!documentIds.contains(document.getId())) {
                documentIds.add(document.getId());
            }
        }

        public void removeDocument(Document document) {
            documentIds.remove(Integer.valueOf(document.getId()));
        }
    }

    /** A document at its place in a tree of menus. */
    public static class MenuItem {

        private final Document document;
        private final TreeKey treeKey;

        public MenuItem(Document document, String treeKey) {
            this.document = document;
            this.treeKey = new TreeKey(treeKey);
        }

        public Document getDocument() {
            return document;
        }

        public TreeKey getTreeKey() {
            return treeKey;
        }

        /** The place in the tree as dotted numbers, such as 1.2.1: one number a level. */
        public static class TreeKey {

            private final String key;

            TreeKey(String key) {
                this.key = key;
            }

            public int getLevelCount() {
                return key.split("\\.").length;
            }

            public String toString() {
                return key;
            }
        }
    }
}
