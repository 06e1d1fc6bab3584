/*
 * Drives the newsletter pages over HTTP as the seed users editor, admin and anna, whose passwords
 * are their names. A redirect to /login/ marks a denied request, and other results are checked by
 * substrings of the HTML returned. Mail is not delivered; mailTo finds it among the files the
 * application writes under src/main/webapp/WEB-INF/mail, by To line and modification time. Issue
 * edits go through postEdit as hand-built multipart bodies.
 */
package com.velrerio.imcms.addon.newsletter;

import com.velrerio.imcms.addon.WebAppServer;
import com.velrerio.imcms.api.DocumentService;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The newsletter in the web application: newsletter 1001 with issue 1002, and 1020 for settings and permissions. */
public class NewsLetterServletTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with a browser that
     * has no cookie.
     */
    private final WebAppServer.Browser browser = new WebAppServer.Browser();

    /** A multipart post of the edit form: name, value, ... and the attachment file (name and text, or empty). */
    private WebAppServer.Response postEdit(String fileName, String fileText, String... nameValues) throws Exception {
        // Parts are separated by the boundary "b". Values are written unescaped, so a value
        // containing "\r\n--b" would break the body.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.write(("--b\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n" + nameValues[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // The attachment part is always sent last. An empty file name is how the later posts send
        // no new attachment.
        body.write(("--b\r\nContent-Disposition: form-data; name=\"ATTACHMENT\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + fileText + "\r\n--b--\r\n").getBytes("UTF-8"));
        // Sent with this test's browser, so its logged-in session applies.
        return browser.send("POST", "/newsletter/issue/edit", "multipart/form-data; boundary=b", body.toByteArray());
    }

    /** The newest mail file to that address written since then, or null. */
    private static String mailTo(String address, long since) throws Exception {
        String found = null;
        long newest = 0;
        // listFiles gives null if the directory does not exist, which would fail here with a
        // NullPointerException.
        for (File file : new File("src/main/webapp/WEB-INF/mail").listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            // The 1000 ms slack allows for file times of one-second resolution: with since 5000,
            // files stamped 4000 or later count. ">=" lets a later-listed file of equal time win.
            // The To header must match on a line of its own, with LF endings.
            if (file.lastModified() >= since - 1000 && file.lastModified() >= newest && text.contains("\nTo: " + address + "\n")) {
                found = text;
                newest = file.lastModified();
            }
        }
        return found;
    }

    @Test
    public void onlyEditRolesSeeTheIssueList() throws Exception {
        // A guest is redirected to login, and so is anna, who is logged in but has no edit role;
        // the send-progress post is refused the same way.
        assertTrue(browser.get("/newsletter/issue/list?ID=1001").location.endsWith("/login/"));
        browser.login("anna", "anna");
        assertTrue(browser.get("/newsletter/issue/list?ID=1001").location.endsWith("/login/"));
        assertTrue(browser.post("/newsletter/issue/sendprogress", "ID", "1002").location.endsWith("/login/"));
        // A second login on the same browser switches the session to editor.
        browser.login("editor", "editor");
        String list = browser.get("/newsletter/issue/list?ID=1001").body;
        // The list links issue 1002, titled January, to its edit page and newsletter 1001 to its
        // settings.
        assertTrue(list, list.contains("/newsletter/issue/edit?ID=1002\">January") && list.contains("/newsletter/settings?ID=1001"));
    }

    @Test
    public void newIssueIsEditedAndDeleted() throws Exception {
        browser.login("editor", "editor");
        // NEW_ISSUE redirects to the new issue's edit page, and the issue id is read from after
        // "ID=".
        String edit = browser.post("/newsletter/issue/list", "ID", "1001", "NEW_ISSUE", "New").location;
        String id = edit.substring(edit.indexOf("ID=") + 3);
        // SAVE stores the subject and the attachment, then redirects back to the same edit page.
        assertTrue(postEdit("notes.txt", "Notes", "ID", id, "SUBJECT", "Spring", "SAVE", "Save").location.endsWith(edit));
        String page = browser.get("/newsletter/issue/edit?ID=" + id).body;
        assertTrue(page, page.contains("value=\"Spring\"") && page.contains("<li>notes.txt</li>"));
        postEdit("", "", "ID", id, "SUBJECT", "Spring", "REMOVE_ATTACHMENTS", "Remove");
        assertFalse(browser.get("/newsletter/issue/edit?ID=" + id).body.contains("notes.txt"));

        // PREVIOUS returns to the issue list, where the new issue is listed above January.
        assertTrue(postEdit("", "", "ID", id, "SUBJECT", "Spring", "PREVIOUS", "<<").location.endsWith("/newsletter/issue/list?ID=1001"));
        String list = browser.get("/newsletter/issue/list?ID=1001").body;
        assertTrue(list, list.indexOf(">Spring<") > 0 && list.indexOf(">Spring<") < list.indexOf(">January<"));
        // NEXT answers with a page headed with the issue's subject.
        assertTrue(postEdit("", "", "ID", id, "SUBJECT", "Spring", "NEXT", ">>").body.contains("Issue: Spring"));
        // DELETE_ISSUE removes the issue and redirects to the list.
        assertTrue(postEdit("", "", "ID", id, "SUBJECT", "Spring", "DELETE_ISSUE", "Delete").location.endsWith("/newsletter/issue/list?ID=1001"));
        assertFalse(browser.get("/newsletter/issue/list?ID=1001").body.contains(">Spring<"));
    }

    @Test
    public void settingsAreSavedAndShownAgain() throws Exception {
        browser.login("editor", "editor");
        // Newsletter 1020 is used so that 1001's settings stay as seeded for the other tests.
        browser.post("/newsletter/settings", "ID", "1020", "FROM_ADDRESS", "from@example.org", "CC_ADDRESSES", "a@example.org, b@example.org c@example.org",
                "BCC_ADDRESSES", "d@example.org", "HEADER", "Hi <all>", "FOOTER", "Bye", "OK", "Save");
        String page = browser.get("/newsletter/settings?ID=1020").body;
        // Addresses given with commas and spaces come back separated by single spaces, each
        // followed by a space. The header is shown HTML-escaped in its textarea.
        assertTrue(page, page.contains("value=\"from@example.org\"") && page.contains("value=\"a@example.org b@example.org c@example.org \"")
                && page.contains("value=\"d@example.org \"") && page.contains(">Hi &lt;all&gt;</textarea>") && page.contains(">Bye</textarea>"));
    }

    @Test
    public void onlySuperAdminChangesWhoMayEdit() throws Exception {
        WebAppServer.Browser anna = new WebAppServer.Browser();
        anna.login("anna", "anna");
        browser.login("editor", "editor");
        // editor may edit issues but not open the permissions page; admin may.
        assertTrue(browser.get("/newsletter/permissions?ID=1020").location.endsWith("/login/"));
        browser.login("admin", "admin");
        // ADD_EDIT_ROLE gives role 4 edit rights, after which anna, who evidently holds that role,
        // can open 1020's list. The page keeps BACK_URI in a field.
        String page = browser.post("/newsletter/permissions", "ID", "1020", "BACK_URI", "/start", "ROLE_IDS_WITHOUT_PERMISSION", "4", "ADD_EDIT_ROLE", "Add").body;
        assertTrue(page, page.contains("value=\"/start\"") && page.contains("<option value=\"4\">Subscribers</option>"));
        assertEquals(200, anna.get("/newsletter/issue/list?ID=1020").status);
        browser.post("/newsletter/permissions", "ID", "1020", "BACK_URI", "/start", "ROLE_IDS_WITH_PERMISSION", "4", "REMOVE_EDIT_ROLE", "Remove");
        // After REMOVE_EDIT_ROLE anna is sent to login again.
        assertTrue(anna.get("/newsletter/issue/list?ID=1020").location.endsWith("/login/"));
        // The saved BACK_URI becomes the issue list's Back link.
        assertTrue(browser.get("/newsletter/issue/list?ID=1020").body.contains("<a href=\"/start\">Back</a>"));
    }

    @Test
    public void sendPageSendsATestMailAndGathersRecipients() throws Exception {
        browser.login("editor", "editor");
        // nanoTime makes the address unique, so mailTo with since 0 cannot match a mail from an
        // earlier run.
        String testAddress = "test-" + System.nanoTime() + "@example.org";
        assertTrue(browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "ROLES", "TEST_ADDRESS", testAddress, "SEND_TEST", "Test").body.contains("Test mail sent."));
        String mail = mailTo(testAddress, 0);
        assertTrue(mail, mail.contains("Subject: January") && mail.contains("The first issue of the year."));

        String page = browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "ROLES", "ROLE_IDS", "4", "USE_ROLES_AS_SEND_LIST", "Use").body;
        // Gathering role 4 shows anna's address, leaves carl's out and counts one user of the role
        // without an e-mail address.
        assertTrue(page, page.contains("value=\"anna@example.com\"") && !page.contains("carl@example.com") && page.contains("1 users without an e-mail address."));

        // A list name unique to this run, so the final check that it is gone cannot see an older
        // list.
        String list = "Friends" + System.nanoTime();
        browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "CUSTOM", "ADDRESS_LIST", "x@example.org\r\ny@example.org", "NEW_ADDRESS_LIST_NAME", list, "SAVE_ADDRESS_LIST", "Save");
        page = browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "CUSTOM", "ADDRESS_LIST_NAME", list, "SHOW_ADDRESS_LIST", "Show").body;
        // Addresses saved with CR LF come back one per line with LF endings, the last one
        // included.
        assertTrue(page, page.contains("x@example.org\ny@example.org\n</textarea>"));
        page = browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "CUSTOM", "ADDRESS_LIST", "x@example.org y@example.org", "USE_ADDRESS_LIST", "Use").body;
        // USE_ADDRESS_LIST splits space-separated addresses into one RECIPIENT field each.
        assertTrue(page, page.contains("name=\"RECIPIENT\" value=\"y@example.org\""));
        page = browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "CUSTOM", "ADDRESS_LIST_NAME", list, "DELETE_ADDRESS_LIST", "Delete").body;
        assertFalse(page, page.contains(list));
    }

    @Test
    public void sendMailsTheIssueToTheChosenAddressesAndMarksItSent() throws Exception {
        // Taken before sending, so mailTo ignores earlier mails to anna.
        long start = System.currentTimeMillis();
        browser.login("editor", "editor");
        // The send post below does not repeat INCLUDE_LOGIN_INFO, so the login lines in the mail
        // rely on the choice made here being kept.
        browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "ROLES", "ROLE_IDS", "4", "INCLUDE_LOGIN_INFO", "on", "USE_ROLES_AS_SEND_LIST", "Use");
        assertTrue(browser.post("/newsletter/issue/send", "ID", "1002", "SEND_TO", "ROLES", "RECIPIENT", "anna@example.com", "SEND", "Send").body.contains("anna@example.com: sent"));
        String mail = mailTo("anna@example.com", start);
        assertNotNull(mail);
        // The mail holds the settings' header, the issue text, then anna's user name and password,
        // then the unsubscribe text, with line breaks written as "<br />".
        assertTrue(mail, mail.contains("Hello from us!<br />\nThe first issue of the year.<br />\n<br />\nUsername: anna<br />\nPassword: anna<br />\n<br />\nTo unsubscribe"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // After sending, the issue list shows today's date in yyyy-MM-dd form.
        assertTrue(browser.get("/newsletter/issue/list?ID=1001").body.contains("<td>" + today + "</td>"));
        // Text field 2 of issue 1002 records the addresses the issue was sent to. It is read
        // straight from the DocumentService in the test JVM.
        assertTrue(new DocumentService().getTextDocument(1002).getTextField(2).getText().contains("anna@example.com"));
    }
}
