/*
 * Checks how buildBody joins a mail body from four parts: the newsletter's header text, the
 * issue's HTML body, a login block and the footer. Plain text is escaped and gets <br /> before
 * each line break, while the HTML body is kept as it is. The username and password block appears
 * only when the recipient has both.
 */
package com.velrerio.imcms.addon.newsletter.imcms;

import com.velrerio.imcms.addon.newsletter.Recipient;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.TextDocument;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImcmsNewsLetterRepositoryTest {

    /**
     * Address and name are fixed, so only the login and password differ between cases.
     */
    private static Recipient recipient(final String login, final String password) {
        return new Recipient() {
            public String getEmailAddress() { return "a@example.org"; }
            public String getName() { return "A"; }
            public String getLogin() { return login; }
            public String getPassword() { return password; }
        };
    }

    @Test
    public void bodyIsEscapedHeaderThenIssueThenLoginWhenBothAreKnownThenFooter() {
        TextDocument newsLetterDocument = new DocumentService().createNewTextDocument(null);
        // Text fields 5 and 6 of the newsletter document are expected as the header and the
        // footer.
        newsLetterDocument.setPlainTextField(5, "Hi <all>\nthere");
        newsLetterDocument.setPlainTextField(6, "Bye");
        TextDocument issueDocument = new DocumentService().createNewTextDocument(null);
        issueDocument.setHtmlTextField(TextDocumentIssue.BODY_TEXT_INDEX, "<b>News</b>");
        TextDocumentNewsLetter newsLetter = new TextDocumentNewsLetter(null, newsLetterDocument);
        TextDocumentIssue issue = new TextDocumentIssue(null, issueDocument);

        // Traced: "Hi <all>\nthere" becomes "Hi &lt;all&gt;<br />\nthere". Then come a line break,
        // the body, a blank line, the two login lines, another blank line, and "Bye".
        assertEquals("Hi &lt;all&gt;<br />\nthere<br />\n<b>News</b><br />\n<br />\nUsername: anna<br />\nPassword: pw<br />\n<br />\nBye",
                ImcmsNewsLetterRepository.buildBody(newsLetter, issue, recipient("anna", "pw")));
        // With the password null, the whole block, its blank lines included, is dropped, and the
        // footer follows the body directly.
        assertEquals("Hi &lt;all&gt;<br />\nthere<br />\n<b>News</b><br />\nBye",
                ImcmsNewsLetterRepository.buildBody(newsLetter, issue, recipient("anna", null)));
    }
}
