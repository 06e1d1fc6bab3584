/*
 * Renders a flat list of tree menu items as nested markup, either through caller-supplied
 * templates with placeholder substitution or as a fixed HTML unordered list. Both renderers walk
 * the list once, take each item's depth from its tree key, and count open sub lists so that
 * stepping back to a shallower level, or reaching the last item, emits the matching closing
 * markup. The menu id, items and request are fixed at construction. Templates must be set through
 * the setters before asFormattedString runs, and an empty template produces no output.
 */
package com.velrerio.imcms.addon.treemenu;

import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.TextDocument;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ImcmsTreeMenuFormatted {

    /**
     * Becomes the #MENU# value and the outer ul id; the nested list leaves out the id attribute
     * when this is null or empty.
     */
    String menuId = "";
    /**
     * Nesting is inferred from the levels of consecutive items, so the list must be in depth-first
     * order; a null or empty list renders as "".
     */
    List<TreeMenuItem> visibleTreeMenuItems;
    HttpServletRequest request;

    public ImcmsTreeMenuFormatted(String menuId, List<TreeMenuItem> visibleTreeMenuItems, HttpServletRequest request) {
        this.menuId = menuId;
        this.visibleTreeMenuItems = visibleTreeMenuItems;
        this.request = request;
    }

    // Placeholders: #MENU# #LEVEL# #TREEKEY# #TREEKEY_PREV# #UL# #LI# #ID# #HREF# #HEADING# #TARGET#
    private String parseTemplate(String template, Document doc, TextDocument.MenuItem.TreeKey treeKey, int level, int ulCount, int liCount, int iCount) {
        // Dots in tree keys become underscores, so key 2.3.1 gives #TREEKEY# 2_3_1 and
        // #TREEKEY_PREV# 2_3. The name and target are HTML-escaped, while the headline only has
        // whitespace-surrounded ampersands rewritten as &amp;.
        return template.
                replace("#MENU#", menuId).
                replace("#LEVEL#", level + "").
                replace("#TREEKEY#", treeKey.toString().replace(".", "_")).
                replace("#TREEKEY_PREV#", getTreeKeyOneLevelUp(treeKey).replace(".", "_")).
                replace("#UL#", ulCount + "").
                replace("#LI#", liCount + "").
                replace("#ID#", iCount + "").
                replace("#HREF#", request.getContextPath() + "/" + StringEscapeUtils.escapeHtml(doc.getName())).
                replace("#HEADING#", doc.getHeadline().replaceAll("\\s+&\\s+", " &amp; ")).
                replace("#TARGET#", StringEscapeUtils.escapeHtml(doc.getTarget()));
    }

    /**
     * Drops the final dot and number, so "2.3.1" becomes "2.3"; a key with no dot, which is a root
     * item, gives "".
     */
    private String getTreeKeyOneLevelUp(TextDocument.MenuItem.TreeKey treeKey) {
        String newKey = treeKey.toString();
        if (newKey.indexOf(".") != -1) {
            newKey = newKey.replaceFirst("\\.\\d+$", "");
        } else {
            newKey = "";
        }
        return newKey;

    }

    /**
     * Each _0 template opens a list and each _1 template closes it. FirstUl wraps the whole
     * output, SubUl wraps an item's children, LiRoot is for level-1 items without visible
     * children, LiWithSub is for items with visible children, and LiNoSub is for all other items.
     */
    String templateFirstUl_0 = "";
    String templateFirstUl_1 = "";
    String templateSubUl_0 = "";
    String templateSubUl_1 = "";
    String templateLiRoot = "";
    String templateLiWithSub = "";
    String templateLiNoSub = "";

    public void setTemplateFirstUl_0(String templateFirstUl_0) {
        this.templateFirstUl_0 = templateFirstUl_0;
    }

    public void setTemplateFirstUl_1(String templateFirstUl_1) {
        this.templateFirstUl_1 = templateFirstUl_1;
    }

    public void setTemplateSubUl_0(String templateSubUl_0) {
        this.templateSubUl_0 = templateSubUl_0;
    }

    public void setTemplateSubUl_1(String templateSubUl_1) {
        this.templateSubUl_1 = templateSubUl_1;
    }

    public void setTemplateLiRoot(String templateLiRoot) {
        this.templateLiRoot = templateLiRoot;
    }

    public void setTemplateLiWithSub(String templateLiWithSub) {
        this.templateLiWithSub = templateLiWithSub;
    }

    public void setTemplateLiNoSub(String templateLiNoSub) {
        this.templateLiNoSub = templateLiNoSub;
    }

    public String asFormattedString() {

        String ret = "";

        // itemCount also counts broken items, so that isLast can be compared with the list size.
        int itemCount = 0;

        int ulSubCount = 0;
        int lastLev = 0;

        if (null != visibleTreeMenuItems && !visibleTreeMenuItems.isEmpty()) {
            // ulCount grows with each list opened or closed and feeds #UL#. liCount numbers the
            // items in the current list and resets when a sub list closes. iCount counts only
            // items rendered without error and feeds #ID#.
            int ulCount = 0;
            int liCount = 0;
            int iCount = 0;
            Document ulDoc0 = null;
            Document ulDoc = null;
            for (TreeMenuItem treeMenuItem : visibleTreeMenuItems) {

                try { // catch broken nodes

                    TextDocument.MenuItem menuItem = treeMenuItem.getMenuItem();

                    Document doc = menuItem.getDocument();
                    TextDocument.MenuItem.TreeKey treeKey = menuItem.getTreeKey();

                    int level = treeKey.getLevelCount();

                    String tabUl = StringUtils.repeat("\t", level);
                    String tabLi = StringUtils.repeat("\t", level);

                    // This runs only once, because ulCount is nonzero afterwards. The document of
                    // the first item is kept so the outermost closing template can use it.
                    if (0 == ulCount && !"".equals(templateFirstUl_0)) {
                        ulDoc0 = doc;
                        ret += parseTemplate(templateFirstUl_0, ulDoc0, treeKey, level, ulCount, liCount, iCount) + "\n" ;
                        ulCount++;
                    }

                    boolean hasSubLevels = treeMenuItem.hasSubLevels();
                    boolean isLast = itemCount == visibleTreeMenuItems.size() - 1;

                    // back at a lower level: close the sub lists of the levels left
                    for (int sc = level; ulSubCount > 0 && sc < lastLev; sc++) {
                        if (!"".equals(templateSubUl_1)) {
                            ret += (tabUl + parseTemplate(templateSubUl_1, ulDoc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                        }
                        ulSubCount--;
                        ulCount++;
                        liCount = 0;
                    }

                    // The item opens a sub list only when it has sub levels and they are visible;
                    // otherwise it is rendered as a plain item.
                    if (hasSubLevels && treeMenuItem.hasVisibleSubLevels()) {

                        if (!"".equals(templateLiWithSub)) {
                            ret += (tabUl + parseTemplate(templateLiWithSub, doc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                        }

                        if (!"".equals(templateSubUl_0)) {
                            // ulDoc is the document of the most recent sub-list opener, and every
                            // sub-list closing template uses it.
                            ulDoc = doc;
                            ret += (tabUl + parseTemplate(templateSubUl_0, ulDoc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                        }

                        ulSubCount++;
                        ulCount++;
                    } else {

                        // A root-level item that still has sub lists open emits one closing
                        // template and resets the count to zero.
                        if (ulSubCount > 0 && 1 == level) {
                            if (!"".equals(templateSubUl_1)) {
                                ret += (tabUl + parseTemplate(templateSubUl_1, ulDoc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                            }
                            ulSubCount = 0;
                            ulCount++;
                            liCount = 0;
                        }

                        if (1 == level && !"".equals(templateLiRoot)) {
                            ret += (tabLi + parseTemplate(templateLiRoot, doc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                        } else {
                            if (!"".equals(templateLiNoSub)) {
                                ret += (tabLi + parseTemplate(templateLiNoSub, doc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                            }
                        }

                    }

                    liCount++;

                    // On the last item, one closing template is emitted for each sub list still
                    // open, and each advances ulCount.
                    for (; ulSubCount > 0 && isLast; ulSubCount--) {
                        if (!"".equals(templateSubUl_1)) {
                            ret += (tabUl + parseTemplate(templateSubUl_1, ulDoc, treeKey, level, ulCount, liCount, iCount)) + "\n" ;
                        }
                        ulCount++;
                        liCount = 0;
                    }

                    // The outermost list is closed with the document that opened it, not with the
                    // current one.
                    if (isLast && !"".equals(templateFirstUl_1)) {
                        ret += parseTemplate(templateFirstUl_1, ulDoc0, treeKey, level, ulCount, liCount, iCount) + "\n" ;
                    }

                    lastLev = level;
                    itemCount++;
                    iCount++;

                } catch (Exception e) { // broken node - ignored, but counted
                    itemCount++;
                }

            } // for

        } else {
            return "";
        }

        return ret;
    }


    /**
     * Builds a fixed ul/li tree, with every line prefixed by indentTabs tabs plus one tab per
     * level. An item with visible children gets class branch_act and an open nested ul. An item
     * whose children are not visible gets branch_inact, and one with no children gets leaf.
     * "first" marks position zero in the list, and "selected" marks the current document.
     */
    public String asUnorderedListNested(int indentTabs) {

        String ret = "";

        int itemCount = 0;
        int lastLev = 0;
        int ulSubCount = 0;

        if (null != visibleTreeMenuItems && !visibleTreeMenuItems.isEmpty()) {

            String tabIndent = StringUtils.repeat("\t", indentTabs);

            ret += "\n";
            // The leading newline separates the list from whatever precedes it in the caller's
            // output.
            ret += tabIndent + "<ul" + (null != menuId && !"".equals(menuId) ? " id=\"" + menuId + "\"" : "") + ">" + "\n" ;

            for (TreeMenuItem treeMenuItem : visibleTreeMenuItems) { // traverse

                try { // catch broken nodes

                    TextDocument.MenuItem menuItem = treeMenuItem.getMenuItem();

                    Document doc = menuItem.getDocument();

                    boolean hasSubLevels = treeMenuItem.hasSubLevels();
                    boolean hasVisibleSubLevels = treeMenuItem.hasVisibleSubLevels();
                    boolean isThisDoc = treeMenuItem.isThisDoc();
                    TextDocument.MenuItem.TreeKey treeKey = menuItem.getTreeKey();
                    int level = treeKey.getLevelCount();

                    boolean isFirst = 0 == itemCount;
                    boolean isLast = itemCount == visibleTreeMenuItems.size() - 1;

                    String tabUl = StringUtils.repeat("\t", level);
                    String tabLi = StringUtils.repeat("\t", level);

                    // Each "</ul></li>" closes a nested ul together with the parent li that was
                    // left open when that list began.
                    for (int sc = level; ulSubCount > 0 && sc < lastLev; sc++) {
                        ret += tabIndent + tabUl + "</ul></li>" + "\n";
                        ulSubCount--;
                    }

                    if (hasSubLevels && hasVisibleSubLevels) {
                        ret += tabIndent + tabUl + "<li class=\"branch_act lev" + level + (isFirst ? " first" : "") + (isThisDoc ? " selected" : "") + "\">" + makeLink(doc, isThisDoc) + "\n";
                        ret += tabIndent + tabUl + "<ul>" + "\n";

                        ulSubCount++;
                    } else {

                        // Returning to root level closes every nested list still open, whatever
                        // its depth.
                        if (ulSubCount > 0 && 1 == level) {
                            // back at root level: close every open sub list
                            for (int sc = 0; sc < ulSubCount; sc++) {
                                ret += tabIndent + tabUl + "</ul></li>" + "\n";
                            }
                            ulSubCount = 0;
                        }

                        ret += tabIndent + tabLi + "<li class=\"" + (hasSubLevels ? "branch_inact" : "leaf") + " lev" + level + (isFirst ? " first" : "") + (isThisDoc ? " selected" : "") + "\">" + makeLink(doc, isThisDoc) + "</li>" + "\n" ;
                    }

                    // The last item closes all remaining nested lists before the outer ul is
                    // closed.
                    if (ulSubCount > 0 && isLast) {
                        for (int sc = 0; sc < ulSubCount; sc++) {
                            ret += tabIndent + tabUl + "</ul></li>" + "\n";
                        }
                        ulSubCount = 0;
                    }

                    lastLev = level;

                    itemCount++;

                } catch (Exception e) { // broken node - ignored, but counted
                    itemCount++;
                }

            } // for

            // No trailing newline is added, so the caller controls what follows.
            ret += tabIndent + "</ul>";

        } else {
            return "";
        }

        return ret;
    }


    /**
     * Builds the same href, target and headline text as the #HREF#, #TARGET# and #HEADING#
     * placeholders, and adds class "selected" to the link of the current document.
     */
    private String makeLink(Document document, boolean isThisDoc) {
        return "<a href=\"" + request.getContextPath() + "/" + StringEscapeUtils.escapeHtml(document.getName()) + "\" target=\"" + StringEscapeUtils.escapeHtml(document.getTarget()) + "\"" + (isThisDoc ? " class=\"selected\"" : "") + "><span>" + document.getHeadline().replaceAll("\\s+&\\s+", " &amp; ") + "</span></a>";
    }



}
