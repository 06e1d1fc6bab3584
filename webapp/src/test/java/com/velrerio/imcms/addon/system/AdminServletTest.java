/*
 * Drives the admin paths over HTTP with a browser helper that holds the session cookie. It checks
 * that unauthenticated users and GETs of submit, delete and executive paths end on the login page.
 * It checks that a logged-in user sees each handler's view and path echoed back, that iframe paths
 * redirect, and that a wrong password gets 401. One test writes raw pipelined requests to a
 * socket.
 */
package com.velrerio.imcms.addon.system;

import com.velrerio.imcms.addon.WebAppServer;
import org.junit.Test;

import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdminServletTest {

    /**
     * JUnit builds a fresh instance for each test, so every test starts with a browser that is not
     * logged in.
     */
    private final WebAppServer.Browser browser = new WebAppServer.Browser();

    @Test
    public void defaultUserGoesToLogin() throws Exception {
        assertTrue(browser.get("/admin/servlet/GuideAjaxHandler").body.contains("Log in"));
    }

    @Test
    public void loggedInUserGetsTheViewOfThePath() throws Exception {
        assertEquals(302, browser.login("editor", "editor").status);
        String ajax = browser.get("/admin/servlet/GuideAjaxHandler").body;
        assertTrue(ajax, ajax.contains("handler_ajax") && ajax.contains("view: AJAX") && ajax.contains("path: /admin/servlet/GuideAjaxHandler"));
        // The request has a trailing slash, but the echoed path is expected without it.
        String json = browser.get("/admin/servlet/GuideJsonHandler/").body;
        assertTrue(json, json.contains("\"view\": \"JSON\"") && json.contains("\"path\": \"/admin/servlet/GuideJsonHandler\""));
    }

    @Test
    public void getOfSubmitDeleteOrExecGoesToLogin() throws Exception {
        browser.login("editor", "editor");
        // Each of these paths is expected to show the login page to a GET, even right after a
        // successful login.
        for (String path : new String[] {"/admin/servlet/GuideAjaxHandler/submit", "/admin/delete", "/admin/executive"}) {
            assertTrue(path, browser.get(path).body.contains("Log in"));
        }
        // Two requests on one connection: the second is answered only if the first ended cleanly.
        String get = "GET /admin/delete HTTP/1.1\r\nHost: 127.0.0.1\r\nCookie: " + browser.cookie + "\r\n";
        try (Socket socket = new Socket("127.0.0.1", new URL(WebAppServer.url("/")).getPort())) {
            socket.setSoTimeout(10000);
            // The first request ends with a blank line. The second asks the server to close the
            // connection, so the read below reaches end of stream.
            socket.getOutputStream().write((get + "\r\n" + get + "Connection: close\r\n\r\n").getBytes("UTF-8"));
            // With the \A delimiter, the whole stream until close is read as one token, and the
            // ten-second timeout caps the wait.
            String answers = new Scanner(socket.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // The limit of -1 keeps trailing empty pieces, so pieces minus one counts the
            // headings, one per response.
            assertEquals(answers, 2, answers.split("<h1>Log in</h1>", -1).length - 1);
        }
    }

    @Test
    public void iframeRedirectsToThePathItHolds() throws Exception {
        WebAppServer.Response response = browser.get("/iframe/stripped/admin/x?q=1");
        assertEquals(302, response.status);
        assertTrue(response.location, response.location.endsWith("/admin/x?q=1"));
        // A doubled slash after the prefix still yields a Location ending in the single-slash
        // path.
        assertTrue(browser.get("/iframe/unstripped//admin/y").location.endsWith("/admin/y"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        WebAppServer.Response response = browser.login("editor", "wrong");
        assertEquals(401, response.status);
        // A refused login leaves no session, so the admin page still shows the login form.
        assertTrue(browser.get("/admin/servlet/GuideAjaxHandler").body.contains("Log in"));
    }
}
