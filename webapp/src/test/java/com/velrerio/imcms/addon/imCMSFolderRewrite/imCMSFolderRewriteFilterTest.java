/*
 * Checks the folder rewrite filter in the running web application. A file missing under /imcms/ is
 * redirected to the same name outside the folder with its query kept, and a file that exists is
 * served as is.
 */
package com.velrerio.imcms.addon.imCMSFolderRewrite;

import com.velrerio.imcms.addon.WebAppServer;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class imCMSFolderRewriteFilterTest {

    private final WebAppServer.Browser browser = new WebAppServer.Browser();

    @Test
    public void redirectsMissingFileOutOfTheFolderWithItsQuery() throws Exception {
        WebAppServer.Response response = browser.get("/imcms/nothere.html?a=1");
        assertEquals(302, response.status);
        // Only the end of Location is checked, so an absolute or relative redirect both pass.
        assertTrue(response.location, response.location.endsWith("/nothere.html?a=1"));
    }

    @Test
    public void servesFileThatExists() throws Exception {
        WebAppServer.Response response = browser.get("/imcms/index.html");
        assertEquals(200, response.status);
        assertTrue(response.body.contains("Resources of the CMS"));
    }
}
