/*
 * Checks how ImcmsTreeMenuFormatted turns a flat list of TreeMenuItem, in display order, into menu
 * markup. It is tested both as a fixed nested list with CSS classes and through settable templates
 * filled at # placeholders. Documents are loaded once from documents.xml, and every link starts
 * with the shared request's context path /c. The menu helper builds items from short strings and
 * the li helper builds one expected list item, so each expected string reads item by item.
 */
package com.velrerio.imcms.addon.treemenu;

import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.TextDocument;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ImcmsTreeMenuFormattedTest {

    private static final MockHttpServletRequest REQUEST = new MockHttpServletRequest();

    @BeforeClass
    public static void loadDocuments() throws Exception {
        // Must run before any menu is built, because items look their documents up by id.
        DocumentService.load(new File(ImcmsTreeMenuFormattedTest.class.getResource("/documents.xml").toURI()));
        REQUEST.setContextPath("/c");
    }

    /** Items as "id:treeKey:flags", flags s = has sub levels, v = they are visible, t = this document. */
    private static ImcmsTreeMenuFormatted menu(String... items) {
        List<TreeMenuItem> list = new ArrayList<TreeMenuItem>();
        for (String item : items) {
            // Appending ": " guarantees a third part even without flags: "2:2: " splits into "2",
            // "2" and " ", which holds none of s, v or t.
            String[] part = (item + ": ").split(":");
            list.add(new TreeMenuItem(new TextDocument.MenuItem(new DocumentService().getDocument(Integer.parseInt(part[0])), part[1]),
                    part[2].contains("s"), part[2].contains("v"), part[2].contains("t")));
        }
        return new ImcmsTreeMenuFormatted("m", list, REQUEST);
    }

    private static String li(String cls, int id, String headline) {
        // The selected class also puts class="selected" on the link. The href is the context path
        // plus the document name, which is the id unless the document has an alias.
        return "<li class=\"" + cls + "\"><a href=\"/c/" + id + "\" target=\"_self\"" + (cls.contains("selected") ? " class=\"selected\"" : "")
                + "><span>" + headline + "</span></a>";
    }

    @Test
    public void nestedListOpensAndClosesSubListsWithClasses() {
        // branch_act marks an item whose sub levels are shown, branch_inact one whose sub levels
        // are hidden, and leaf one without sub levels. levN is the number of dot-separated parts
        // in the tree key, first marks the first item, and selected marks the item flagged t. A
        // sub list closed because the next item goes back up ends with one tab; one closed at the
        // end of the menu ends with two.
        assertEquals("\n<ul id=\"m\">\n"
                + "\t" + li("branch_act lev1 first", 1, "Home") + "\n\t<ul>\n"
                + "\t\t" + li("leaf lev2 selected", 3, "Tools") + "</li>\n"
                + "\t\t" + li("branch_inact lev2", 4, "About") + "</li>\n"
                + "\t</ul></li>\n"
                + "\t" + li("leaf lev1", 2, "Products") + "</li>\n"
                + "\t" + li("branch_act lev1", 4, "About") + "\n\t<ul>\n"
                + "\t\t" + li("leaf lev2", 3, "Tools") + "</li>\n"
                + "\t\t</ul></li>\n</ul>",
                menu("1:1:sv", "3:1.1:t", "4:1.2:s", "2:2", "4:3:sv", "3:3.1").asUnorderedListNested(0));
        // Going from Tools at 1.1.1 straight to About at 2 closes both open sub lists, each with
        // one tab. The replace removes the menu id so the rest can be compared.
        assertEquals("\n<ul>\n\t" + li("branch_act lev1 first", 1, "Home") + "\n\t<ul>\n"
                + "\t\t" + li("branch_act lev2", 2, "Products") + "\n\t\t<ul>\n"
                + "\t\t\t" + li("leaf lev3", 3, "Tools") + "</li>\n"
                + "\t</ul></li>\n\t</ul></li>\n"
                + "\t" + li("branch_act lev1", 4, "About") + "\n\t<ul>\n"
                + "\t\t" + li("leaf lev2", 3, "Tools") + "</li>\n"
                + "\t\t</ul></li>\n</ul>",
                menu("1:1:sv", "2:1.1:sv", "3:1.1.1", "4:2:sv", "3:2.1").asUnorderedListNested(0).replace(" id=\"m\"", ""));
        // No items give an empty string, not an empty <ul>.
        assertEquals("", menu().asUnorderedListNested(0));
        // A null item list is accepted and also gives an empty string.
        assertEquals("", new ImcmsTreeMenuFormatted("m", null, REQUEST).asFormattedString());
    }

    @Test
    public void formattedStringFillsPlaceholdersAndClosesSubLists() {
        // Positions run 0 to 6. Home at 1 and About at 2.2 have sub levels but hide them, so only
        // Products at 2 and at 4 open sub lists.
        ImcmsTreeMenuFormatted menu = menu("1:1:s", "2:2:sv", "3:2.1", "4:2.2:s", "1:3", "2:4:sv", "3:4.1");
        menu.setTemplateFirstUl_0("<ul #MENU#>");
        menu.setTemplateFirstUl_1("</ul>");
        menu.setTemplateSubUl_0("<ul #TREEKEY# #UL#>");
        menu.setTemplateSubUl_1("</ul #UL#>");
        // Root items without shown sub levels, here both Home items, use this template. Items with
        // shown sub levels use the one that leaves the li open, and every item inside a sub list
        // uses the no-sub template, even About with its hidden sub levels.
        menu.setTemplateLiRoot("<li #TREEKEY# #LI# #ID#>#HEADING#</li>");
        menu.setTemplateLiWithSub("<li #LEVEL# #ID#>#HEADING#");
        menu.setTemplateLiNoSub("<li #TREEKEY# #TREEKEY_PREV# #HREF# #TARGET#>#HEADING#</li>");
        // Traced: #MENU# is m, and #ID# is the item's position in the list, 0 for the first Home
        // and 4 for the second. #TREEKEY# turns 2.1 into 2_1, #TREEKEY_PREV# gives its parent 2,
        // and a sub list's #TREEKEY# is its parent item's key. The sub list closed by the next
        // root item ends with one tab, the one closed at the end with two, followed by the
        // first-list close.
        assertEquals("<ul m>\n\t<li 1 0 0>Home</li>\n"
                + "\t<li 1 1>Products\n\t<ul 2 1>\n"
                + "\t\t<li 2_1 2 /c/3 _self>Tools</li>\n\t\t<li 2_2 2 /c/4 _self>About</li>\n"
                + "\t</ul 2>\n\t<li 3 0 4>Home</li>\n"
                + "\t<li 1 5>Products\n\t<ul 4 3>\n"
                + "\t\t<li 4_1 4 /c/3 _self>Tools</li>\n\t\t</ul 4>\n</ul>\n",
                menu.asFormattedString());
        menu = menu("1:1:sv", "2:1.1:sv", "3:1.1.1", "1:2");
        menu.setTemplateSubUl_0("<ul>");
        menu.setTemplateSubUl_1("</ul>");
        menu.setTemplateLiWithSub("<li>#HEADING#");
        menu.setTemplateLiNoSub("<li>#HEADING#</li>");
        // With no first-list template set, no outer list is written. When Home at 2 follows Tools
        // at 1.1.1, both sub lists close at once, each line with one tab.
        assertEquals("\t<li>Home\n\t<ul>\n\t\t<li>Products\n\t\t<ul>\n\t\t\t<li>Tools</li>\n\t</ul>\n"
                + "\t</ul>\n\t<li>Home</li>\n", menu.asFormattedString());
    }

    @Test
    public void namesAndTargetsAreEscapedAndOnlyALoneAmpersandInHeadlines() {
        // The document's name and target come out HTML-escaped inside the link, while the
        // headline's <i> markup is kept as it is.
        String link = "<a href=\"/c/a&quot;&lt;b\" target=\"_blank&quot;x\"><span>R&D &amp; <i>Tom &amp; Jerry</i></span></a>";
        // A null menu id leaves the id attribute off the list.
        assertEquals("\n<ul>\n\t<li class=\"leaf lev1 first\">" + link + "</li>\n</ul>",
                new ImcmsTreeMenuFormatted(null, Collections.singletonList(menuItem5()), REQUEST).asUnorderedListNested(0));
        ImcmsTreeMenuFormatted menu = new ImcmsTreeMenuFormatted("", Arrays.asList(menuItem5()), REQUEST);
        // Only the root template is set, and the one item is a root item without sub levels, so
        // the output is this template alone, with no outer list.
        menu.setTemplateLiRoot("#HREF# #TARGET# #HEADING#");
        assertEquals("\t/c/a&quot;&lt;b _blank&quot;x R&D &amp; <i>Tom &amp; Jerry</i>\n", menu.asFormattedString());
    }

    private static TreeMenuItem menuItem5() {
        return new TreeMenuItem(new TextDocument.MenuItem(new DocumentService().getDocument(5), "1"), false, false, false);
    }
}
