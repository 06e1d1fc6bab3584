/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Documents, categories and templates, kept in memory and seeded at start from the web
 * application's documents file.
 */
public class DocumentService {

    static final Map<Integer, Document> documents = new TreeMap<Integer, Document>();
    static final Map<String, Template> templates = new LinkedHashMap<String, Template>();
    static final Map<Integer, CategoryType> categoryTypes = new TreeMap<Integer, CategoryType>();
    static final Map<Integer, Category> categories = new TreeMap<Integer, Category>();

    public synchronized Document getDocument(int id) {
        return documents.get(id);
    }

    public TextDocument getTextDocument(int id) {
        return (TextDocument) getDocument(id);
    }

    public TextDocument createNewTextDocument(Document parent) {
        return new TextDocument();
    }

    public FileDocument createNewFileDocument(Document parent) {
        return new FileDocument();
    }

    /** Stores the document; a new one gets the next free id. */
    public synchronized void saveChanges(Document document) throws SaveException {
        if (0 == document.id) {
            document.id = documents.isEmpty() ? 1001 : ((TreeMap<Integer, Document>) documents).lastKey() + 1;
        }
        documents.put(document.id, document);
    }

    /** Removes the document, and with it every menu's reference to it. */
    public synchronized void deleteDocument(Document document) {
        documents.remove(document.getId());
        for (Document other : documents.values()) {
            if (other instanceof TextDocument) {
                for (TextDocument.Menu menu : ((TextDocument) other).menus.values()) {
                    menu.removeDocument(document);
                }
            }
        }
    }

    /** The documents that hold every required term of the query, by id. */
    public synchronized List<Document> getDocuments(SearchQuery query) throws SearchException {
        List<Document> found = new ArrayList<Document>();
        DOCUMENTS:
        for (Document document : documents.values()) {
            for (String[] term : query.getRequiredTerms()) {
                if (!document.matches(term[0], term[1])) continue DOCUMENTS;
            }
            found.add(document);
        }
        return found;
    }

    public Document[] search(SearchQuery query) throws SearchException {
        List<Document> found = getDocuments(query);
        return found.toArray(new Document[found.size()]);
    }

    public synchronized CategoryType getCategoryType(String name) {
        for (CategoryType type : categoryTypes.values()) {
            if (type.getName().equals(name)) return type;
        }
        return null;
    }

    public synchronized CategoryType[] getAllCategoryTypes() {
        return categoryTypes.values().toArray(new CategoryType[categoryTypes.size()]);
    }

    public synchronized Category[] getAllCategoriesOfType(CategoryType type) {
        List<Category> ofType = new ArrayList<Category>();
        for (Category category : categories.values()) {
            if (category.getType().getId() == type.getId()) ofType.add(category);
        }
        return ofType.toArray(new Category[ofType.size()]);
    }

    public synchronized void saveCategory(Category category) throws CategoryAlreadyExistsException, NoPermissionException {
        for (Category other : getAllCategoriesOfType(category.getType())) {
            if (other.getName().equals(category.getName()) && other.getId() != category.getId()) {
                throw new CategoryAlreadyExistsException(category.getName());
            }
        }
        if (0 == category.id) {
            category.id = categories.isEmpty() ? 1 : ((TreeMap<Integer, Category>) categories).lastKey() + 1;
        }
        categories.put(category.id, category);
    }

    /** Replaces what is kept with the templates, categories and documents of the file. */
    public static synchronized void load(File file) throws Exception {
        documents.clear();
        templates.clear();
        categoryTypes.clear();
        categories.clear();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        for (Element e : elements(root, "template")) {
            templates.put(e.getAttribute("name"), new Template(e.getAttribute("name")));
        }
        for (Element e : elements(root, "category-type")) {
            categoryTypes.put(Integer.valueOf(e.getAttribute("id")), new CategoryType(Integer.parseInt(e.getAttribute("id")), e.getAttribute("name")));
        }
        for (Element e : elements(root, "category")) {
            Category category = new Category(e.getAttribute("name"), categoryTypes.get(Integer.valueOf(e.getAttribute("type"))));
            category.id = Integer.parseInt(e.getAttribute("id"));
            categories.put(category.id, category);
        }
        UserService userService = new UserService();
        for (Element e : elements(root, "text-document")) {
            TextDocument document = new TextDocument();
            document.id = Integer.parseInt(e.getAttribute("id"));
            document.headline = e.getAttribute("headline");
            document.name = e.hasAttribute("name") ? e.getAttribute("name") : null;
            if (e.hasAttribute("target")) document.target = e.getAttribute("target");
            document.template = templates.get(e.getAttribute("template"));
            document.publicationStatus = Document.PublicationStatus.valueOf(e.getAttribute("status"));
            if (e.hasAttribute("published")) {
                document.publicationStartDatetime = new SimpleDateFormat("yyyy-MM-dd").parse(e.getAttribute("published"));
            }
            for (String id : e.getAttribute("categories").split("\\s+")) {
                if (id.length() > 0) document.categories.add(categories.get(Integer.valueOf(id)));
            }
            for (Element text : elements(e, "text")) {
                document.getTextField(Integer.parseInt(text.getAttribute("no"))).text = text.getTextContent();
            }
            for (Element menu : elements(e, "menu")) {
                for (String id : menu.getAttribute("items").split("\\s+")) {
                    if (id.length() > 0) document.getMenu(Integer.parseInt(menu.getAttribute("no"))).documentIds.add(Integer.valueOf(id));
                }
            }
            for (Element permission : elements(e, "permission")) {
                document.permissions.put(userService.getRole(Integer.parseInt(permission.getAttribute("role"))),
                        DocumentPermissionSetType.valueOf(permission.getAttribute("type")));
            }
            documents.put(document.id, document);
        }
    }

    private static List<Element> elements(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
