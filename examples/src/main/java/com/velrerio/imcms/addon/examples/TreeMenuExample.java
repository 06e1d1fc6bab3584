/*
 * Builds six menu items on new in-memory documents and prints the same menu twice. The first print
 * is the built-in nested list, the second goes through templates that use every placeholder, and
 * an empty menu's output comes last. List order is display order: items inside a shown sub list
 * follow their parent directly, with its tree key and a dot as prefix, as Tools and Parts follow
 * 2.
 */
package com.velrerio.imcms.addon.examples;

import com.velrerio.imcms.addon.treemenu.ImcmsTreeMenuFormatted;
import com.velrerio.imcms.addon.treemenu.TreeMenuItem;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.TextDocument;

import javax.servlet.http.HttpServletRequest;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Prints a small tree menu, as a nested list and through templates: "Products & Services" shows its
 * sub items, "Tools" among them is the document being viewed, "About" has sub items not shown.
 */
public class TreeMenuExample {

    public static void main(String[] args) throws Exception {
        // A request that only knows its context path.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(TreeMenuExample.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, arguments) -> "getContextPath".equals(method.getName()) ? "/site" : null);
        List<TreeMenuItem> items = new ArrayList<TreeMenuItem>();
        items.add(item("Home", "1", false, false, false));
        items.add(item("Products & Services", "2", true, true, false));
        items.add(item("Tools", "2.1", false, false, true));
        items.add(item("Parts", "2.2", true, false, false));
        items.add(item("About", "3", true, false, false));
        items.add(item("Contact", "4", false, false, false));

        ImcmsTreeMenuFormatted menu = new ImcmsTreeMenuFormatted("nav", items, request);
        System.out.println(menu.asUnorderedListNested(1));
        System.out.println();
        menu.setTemplateFirstUl_0("<ul id=\"#MENU#\" class=\"ul#UL#\">");
        menu.setTemplateFirstUl_1("</ul>");
        // In a sub list, #TREEKEY# is the parent item's key, so the list under Products & Services
        // gets the id nav_sub_2.
        menu.setTemplateSubUl_0("<ul id=\"#MENU#_sub_#TREEKEY#\" class=\"lev#LEVEL# ul#UL#\">");
        // The close also ends the li that the with-sub template leaves open.
        menu.setTemplateSubUl_1("</ul></li>");
        // Top items without shown sub levels use this template: Home, About and Contact. About has
        // sub levels, but they are hidden.
        menu.setTemplateLiRoot("<li id=\"#MENU#_#TREEKEY#\" class=\"li#LI# item#ID#\"><a href=\"#HREF#\" target=\"#TARGET#\">#HEADING#</a></li>");
        menu.setTemplateLiWithSub("<li id=\"#MENU#_#TREEKEY#\" class=\"li#LI# item#ID#\"><a href=\"#HREF#\" target=\"#TARGET#\">#HEADING#</a>");
        // Tools and Parts use this one because they sit inside a sub list; Parts does so even
        // though it has hidden sub levels. #TREEKEY_PREV# gives their parent key, 2.
        menu.setTemplateLiNoSub("<li class=\"lev#LEVEL# under_#TREEKEY_PREV#\"><a href=\"#HREF#\" target=\"#TARGET#\">#HEADING#</a></li>");
        System.out.print(menu.asFormattedString());
        System.out.println();
        // An empty list prints nothing between the quotes, not an empty <ul>.
        System.out.println("Empty menu: \"" + new ImcmsTreeMenuFormatted("nav", new ArrayList<TreeMenuItem>(), request).asUnorderedListNested(1) + "\"");
    }

    /**
     * Each call creates and saves its own document, so every item links to a separate document
     * carrying its headline.
     */
    private static TreeMenuItem item(String headline, String treeKey, boolean subLevels, boolean visibleSubLevels, boolean thisDoc) throws Exception {
        DocumentService documentService = new DocumentService();
        TextDocument document = documentService.createNewTextDocument(null);
        document.setHeadline(headline);
        documentService.saveChanges(document);
        return new TreeMenuItem(new TextDocument.MenuItem(document, treeKey), subLevels, visibleSubLevels, thisDoc);
    }
}
