package com.velrerio.imcms.addon.treemenu;

import com.velrerio.imcms.api.TextDocument;

/**
 * One visible item of a tree menu, as ImcmsTreeMenuFormatted renders it: the menu item (its
 * document and tree key), whether the document has sub items, whether they are shown below it,
 * and whether it is the document being viewed.
 */
public class TreeMenuItem {

    private final TextDocument.MenuItem menuItem;
    private final boolean subLevels;
    private final boolean visibleSubLevels;
    private final boolean thisDoc;

    public TreeMenuItem(TextDocument.MenuItem menuItem, boolean subLevels, boolean visibleSubLevels, boolean thisDoc) {
        this.menuItem = menuItem;
        this.subLevels = subLevels;
        this.visibleSubLevels = visibleSubLevels;
        this.thisDoc = thisDoc;
    }

    public TextDocument.MenuItem getMenuItem() {
        return menuItem;
    }

    public boolean hasSubLevels() {
        return subLevels;
    }

    public boolean hasVisibleSubLevels() {
        return visibleSubLevels;
    }

    public boolean isThisDoc() {
        return thisDoc;
    }
}
