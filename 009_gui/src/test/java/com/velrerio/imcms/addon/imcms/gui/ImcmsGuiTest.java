/*
 * Checks the HTML that ImcmsGui builds: the markup, escaping and disabled state of a button, the
 * save message chosen by the action name, and a page joined from the top, a tab strip and the
 * bottom.
 */
package com.velrerio.imcms.addon.imcms.gui;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImcmsGuiTest {

    private final ImcmsGui gui = new ImcmsGui("");

    @Test
    public void buttonEscapesValueOnceAndNamesItsClass() {
        // The value "a<b &amp; c" must come out as "a&lt;b &amp; c": the bare < is escaped, but
        // the existing entity is not escaped a second time. The two true flags give class
        // formBtnSmallDisabled and disabled="disabled".
        assertEquals("<input type=\"submit\" name=\"go\" id=\"go\" value=\"a&lt;b &amp; c\" class=\"formBtnSmallDisabled\" disabled=\"disabled\" />",
                gui.getBtn("submit", "go", "a<b &amp; c", null, null, true, true));
        // When every optional argument is null, those attributes are left out rather than written
        // empty.
        assertEquals("<input type=\"button\" class=\"formBtn\" />", gui.getBtn("button", null, null, null, null, false, false));
    }

    @Test
    public void saveMessageFollowsTheAction() {
        assertTrue(gui.getSaveTextForAdminDocument("update_and_save", "1").contains("<b>Uppdaterat!</b>"));
        assertTrue(gui.getSaveTextForAdminDocument("create", null).contains("<b>Skapat!</b>"));
        assertTrue(gui.getSaveTextForAdminDocument("save", "x").contains("id=\"savedSpanx\""));
        // An action with no message, such as delete, gives an empty string, and so does a null
        // action.
        assertEquals("", gui.getSaveTextForAdminDocument("delete", null));
        assertEquals("", gui.getSaveTextForAdminDocument(null, null));
    }

    @Test
    public void pageHasTopTabsAndBottom() {
        gui.title = "T";
        gui.heading = "H";
        String page = gui.getFullTop(false, false) + gui.getMid("<a href=\"#t\">Tab</a>") + gui.getFullBottom();
        assertTrue(page, page.contains("<title>T</title>") && page.contains("<h1>H</h1>") && page.contains("<a href=\"#t\">Tab</a>") && page.endsWith("</html>"));
    }
}
