/*
 * Checks the survey ImcmsGui. Save messages come either from an action name, or from a flag with
 * the caller's text put inside <b>. A button's quotes are escaped, and the width set on the GUI
 * reaches both tables of a page.
 */
package com.velrerio.imcms.addon.imsurvey;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImcmsGuiTest {

    private final ImcmsGui gui = new ImcmsGui("/c");

    @Test
    public void saveMessagesFollowTheActionOrTheFlag() {
        assertTrue(gui.getSaveTextForAdminDocument("resaveAll", "2").contains("id=\"savedSpan2\"><b>Sparat!</b>"));
        assertTrue(gui.getSaveTextForAdminDocument("update", null).contains("<b>Sparat!</b>"));
        // Both update and updateAll start with "update", yet updateAll gives nothing, so the
        // action is not matched by its prefix.
        assertEquals("", gui.getSaveTextForAdminDocument("updateAll", null));
        assertEquals("", gui.getSaveTextForAdminDocument(null, null));
        assertTrue(gui.getSaveTextForAdminDocument(true, "<i>Done</i>").contains("><b><i>Done</i></b></div>"));
        assertEquals("", gui.getSaveTextForAdminDocument(false, null));
    }

    @Test
    public void buttonQuotesItsValueAndWidthSizesBothTables() {
        assertEquals("<input type=\"submit\" name=\"go\" value=\"say &quot;hi&quot;\" class=\"imcmsFormBtnSmallDisabled\" disabled>",
                gui.getBtn("submit", "go", "say \"hi\"", null, null, true, true));
        gui.width = "600";
        gui.hideShadow = true;
        String page = gui.getFullTop(false, true) + gui.getFullBottom();
        // split gives one piece more than there are matches, so subtracting one counts the
        // occurrences of width="600"; two are expected.
        assertEquals(2, page.split(" width=\"600\"").length - 1);
        assertTrue(page.contains("height=\"20\"></td>\n\t\t</tr>\n\t\t</table></td>\n</tr>\n</table>"));
    }
}
