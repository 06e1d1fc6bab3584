/*
 * Prints one admin page built with ImcmsGui in concatenation order: the top, the save message, the
 * tab strip passed to getMid, a Save submit button, and the bottom.
 */
package com.velrerio.imcms.addon.examples;

import com.velrerio.imcms.addon.imcms.gui.ImcmsGui;
import com.velrerio.imcms.addon.imcms.gui.ImcmsGuiTab;

/** Prints an admin page built with 009_gui's ImcmsGui: top, tabs, a button, a save message, bottom. */
public class GuiExample {

    public static void main(String[] args) {
        ImcmsGui gui = new ImcmsGui("");
        gui.title = "Example";
        gui.heading = "Settings";
        String tabs = "";
        // Each tab becomes a plain link from its href and text. The joined links are the HTML that
        // getMid receives.
        for (ImcmsGuiTab tab : new ImcmsGuiTab[] {new ImcmsGuiTab("General", "#general"), new ImcmsGuiTab("Advanced", "#advanced")}) {
            tabs += "<a href=\"" + tab.getTabHref() + "\">" + tab.getTabText() + "</a>\n";
        }
        // The save message is written before the tabs only because it is concatenated first.
        System.out.println(gui.getFullTop(false, false)
                + gui.getSaveTextForAdminDocument("save", null)
                + gui.getMid(tabs)
                + gui.getBtn("submit", "save", "Save", null, null, false, false) + "\n"
                + gui.getFullBottom());
    }
}
