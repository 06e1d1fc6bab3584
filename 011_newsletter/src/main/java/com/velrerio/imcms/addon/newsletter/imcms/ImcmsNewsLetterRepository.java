/*
 * Stores newsletters and their issues as imCMS text documents: a newsletter document lists its
 * issues in menu 1, and every document is looked up by a numeric id string. Issues are created as
 * child text documents of the newsletter, approved, saved, and then registered on the newsletter.
 * Sending builds one HTML mail per recipient from the newsletter header, the issue body, optional
 * login details and the footer, attaches the issue attachments, and records the recipient as sent.
 * Save and search failures are rethrown unchecked as UnhandledException, and the package-private
 * helpers let same-package code save documents and store attachments through the request's CMS.
 */
package com.velrerio.imcms.addon.newsletter.imcms;

import com.velrerio.imcms.addon.newsletter.Issue;
import com.velrerio.imcms.addon.newsletter.NewsLetter;
import com.velrerio.imcms.addon.newsletter.NewsLetterRepository;
import com.velrerio.imcms.addon.newsletter.Recipient;
import com.velrerio.imcms.api.ContentManagementSystem;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.DocumentPermissionSetType;
import com.velrerio.imcms.api.DocumentService;
import com.velrerio.imcms.api.FileDocument;
import com.velrerio.imcms.api.LuceneQuery;
import com.velrerio.imcms.api.Mail;
import com.velrerio.imcms.api.MailException;
import com.velrerio.imcms.api.Role;
import com.velrerio.imcms.api.SaveException;
import com.velrerio.imcms.api.SearchException;
import com.velrerio.imcms.api.TextDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.activation.DataSource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.UnhandledException;
import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;

public class ImcmsNewsLetterRepository implements NewsLetterRepository {

    private static final Logger LOG = Logger.getLogger(ImcmsNewsLetterRepository.class);
    private ContentManagementSystem cms;

    /**
     * The CMS comes from the given request, so each repository works with that request's CMS and
     * its services.
     */
    public ImcmsNewsLetterRepository(HttpServletRequest request) {
        this.cms = ContentManagementSystem.fromRequest(request);
    }

    public NewsLetter getNewsLetter(String id) {
        return new TextDocumentNewsLetter(this, getDocument(id));
    }

    public Iterable<? extends Issue> getIssues(String id) {
        // Only the documents in menu 1 count as issues, and any non-text document found there is
        // skipped.
        Document[] documents = getDocument(id).getMenu(1).getDocuments();
        LOG.debug("Issues: " + documents.length);

        List<Issue> issues = new ArrayList<Issue>();
        for (Document document : documents) {
            if (document instanceof TextDocument) {
                issues.add(new TextDocumentIssue(this, (TextDocument) document));
            }
        }

        // Issues without a date come first; dated ones follow newest first, since d2.compareTo(d1)
        // ranks a later date such as March before January.
        Collections.sort(issues, new Comparator<Issue>() {
            public int compare(Issue i1, Issue i2) {
                // sort by date descending (latest at the top), issues without date first
                Date d1 = i1.getDateTime();
                Date d2 = i2.getDateTime();
                if (null == d1 && null == d2) return 0;
                else if (null == d1) return -1;
                else if (null == d2) return 1;
                else return d2.compareTo(d1);
            }
        });

        return issues;
    }

    private TextDocument getDocument(String id) {
        // A non-numeric id makes Integer.parseInt throw NumberFormatException before any lookup
        // happens.
        return getDocumentService().getTextDocument(Integer.parseInt(id));
    }

    public Issue createIssue(NewsLetter newsLetter) {
        TextDocument newsLetterDocument = getDocument(newsLetter.getId());
        // The newsletter document is passed as the parent of the new issue document.
        TextDocument issueDocument = getDocumentService().createNewTextDocument( newsLetterDocument);
        issueDocument.setTemplate(cms.getTemplateService().getTemplate("newsletterissue"));
        issueDocument.setPublicationStatus(Document.PublicationStatus.APPROVED);
        // Clearing the start date leaves the issue with no publication date, so getIssues sorts it
        // among the undated issues at the top.
        issueDocument.setPublicationStartDatetime(null);
        try {
            // The issue is saved before it is wrapped, so issue.getId() below has an id to hand to
            // the newsletter.
            getDocumentService().saveChanges(issueDocument);
        } catch (SaveException e) {
            throw new UnhandledException(e);
        }

        TextDocumentIssue issue = new TextDocumentIssue(this, issueDocument);

        newsLetter.addIssue(issue.getId());

        return issue;
    }

    public void addIssue(String newsLetterId, String issueId) {
        TextDocument newsLetterDocument = getDocument(newsLetterId);
        // The issue is put into menu 1, which is where getIssues reads issues from.
        newsLetterDocument.getMenu(1).addDocument(getDocument(issueId));
        try {
            getDocumentService().saveChanges(newsLetterDocument);
        } catch (SaveException e) {
            throw new UnhandledException(e);
        }
    }

    public Issue getIssue(String id) {
        return new TextDocumentIssue(this, getDocument(id));
    }

    public void send(Issue issue, Recipient recipient) throws MailSendingException {
        NewsLetter newsLetter = issue.getNewsLetter();

        Mail mail = new Mail(newsLetter.getFromAddress());
        mail.setToAddresses(new String[] {recipient.getEmailAddress()});
        mail.setSubject(issue.getSubject());
        String body = buildBody(newsLetter, issue, recipient);
        mail.setHtmlBody(body);

        // The attachment list is turned into an array sized to match, so Mail receives every
        // attachment.
        mail.setAttachments(issue.getAttachments().toArray(new DataSource[issue.getAttachments().size()]));

        try {
            cms.getMailService().sendMail(mail);
            // The recipient is recorded as sent only after sendMail returns; a MailException skips
            // this and is wrapped.
            issue.addSent(Arrays.asList(recipient.getEmailAddress()));
        } catch (MailException e) {
            throw new MailSendingException(e);
        }
    }

    public static String buildBody(NewsLetter newsLetter, Issue issue, Recipient recipient) {
        // Login lines are added only when the recipient and both its login and password are
        // non-null.
        boolean includeLoginInfo = null != recipient && null != recipient.getLogin()  && null != recipient.getPassword();
        // Header, login lines and footer are escaped and get line breaks, but the issue body is
        // inserted unchanged; for example, a header "A & B" becomes "A &amp; B<br />" plus a
        // newline.
        return htmlify(newsLetter.getHeader() + "\n")
                + issue.getBody()
                + (includeLoginInfo
                    ? htmlify("\n\nUsername: " + recipient.getLogin() + "\nPassword: " + recipient.getPassword() + "\n")
                    : "")
                + htmlify("\n" + newsLetter.getFooter());
    }

    private static String htmlify(String string) {
        // Because "\r\n" comes first in the pattern, a Windows line ending gives one break instead
        // of two.
        return StringEscapeUtils.escapeHtml(string).replaceAll("\r\n|\r|\n", "<br />\n");
    }



    private DocumentService getDocumentService() {
        return cms.getDocumentService();
    }

    void saveDocument(TextDocument textDocument) {
        try {
            getDocumentService().saveChanges(textDocument);
        } catch (SaveException e) {
            throw new UnhandledException(e);
        }
    }

    FileDocument createAttachment(DataSource fileItem, TextDocument parentDocument) {
        // The attachment becomes a file document under the given parent, stored under the
        // DataSource's name, approved and saved before it is returned.
        FileDocument attachmentDocument = getDocumentService().createNewFileDocument(parentDocument);
        attachmentDocument.addFile(fileItem.getName(), new FileDocument.FileDocumentFile(fileItem));
        attachmentDocument.setPublicationStatus(Document.PublicationStatus.APPROVED);
        try {
            getDocumentService().saveChanges(attachmentDocument);
        } catch (SaveException e) {
            throw new UnhandledException(e);
        }
        return attachmentDocument;
    }

    public NewsLetter getNewsLetterForIssue(String id) {
        BooleanQuery booleanQuery = new BooleanQuery();
        // Both terms are required, so a hit must list the issue as a child and use the
        // "newsletter" template.
        booleanQuery.add(new TermQuery(new Term("child_id", id)), true, false);
        booleanQuery.add(new TermQuery(new Term("template", "newsletter")), true, false);
        try {
            List<Document> documents = cms.getDocumentService().getDocuments(new LuceneQuery(booleanQuery));
            // The first hit is taken as the newsletter; if nothing matches, get(0) throws
            // IndexOutOfBoundsException.
            return getNewsLetter("" + documents.get(0).getId());
        } catch (SearchException e) {
            throw new UnhandledException(e);
        }
    }

    public void removeEditRole(Document document, String roleId) {
        Role role = cms.getUserService().getRole(Integer.parseInt(roleId));
        // Role ids are parsed as integers; only the document's permission is changed here, and
        // nothing is saved.
        document.setPermissionSetTypeForRole(role, DocumentPermissionSetType.NONE);
    }

    public void addEditRole(Document document, String roleId) {
        Role role = cms.getUserService().getRole(Integer.parseInt(roleId));
        document.setPermissionSetTypeForRole(role, DocumentPermissionSetType.FULL);
    }

    public void deleteIssue(Document document) {
        getDocumentService().deleteDocument(document);
    }

}
