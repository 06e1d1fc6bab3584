/*
 * Prints one survey admin page under context path /cms with width 600. It shows the top, the
 * message for the saveSurvey action, the tabs, a second message from the flag form with its own
 * text, a submit button whose quoted value is escaped, and the bottom.
 */
package com.velrerio.imcms.addon.examples;

import com.velrerio.imcms.addon.imsurvey.ImcmsGui;
import com.velrerio.imcms.addon.imsurvey.ImcmsGuiTab;

/** Prints an admin page built with 010_addon's survey ImcmsGui: top, tabs, mid, a button, both save messages, bottom. */
public class SurveyGuiExample {

    public static void main(String[] args) {
        ImcmsGui gui = new ImcmsGui("/cms");
        gui.title = "Survey";
        gui.heading = "Survey settings";
        // The width is a string that ends up in the width attribute of both page tables, as the
        // survey GUI test counts.
        gui.width = "600";
        String tabs = "";
        for (ImcmsGuiTab tab : new ImcmsGuiTab[] {new ImcmsGuiTab("Questions", "#questions"), new ImcmsGuiTab("Answers", "#answers")}) {
            tabs += "<a href=\"" + tab.getTabHref() + "\">" + tab.getTabText() + "</a>\n";
        }
        System.out.println(gui.getFullTop(false, true)
                + gui.getSaveTextForAdminDocument("saveSurvey", "1")
                + gui.getMid(tabs)
                + gui.getSaveTextForAdminDocument(true, "Survey saved")
                + gui.getBtn("submit", "save", "Save \"all\"", null, null, true, false) + "\n"
                + gui.getFullBottom());
    }
}
