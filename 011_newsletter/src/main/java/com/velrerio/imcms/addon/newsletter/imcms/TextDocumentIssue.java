/*
 * Adapts a CMS text document into a newsletter issue. The headline is the subject, text field 1 is
 * the body, menu 1 holds the attachments, text field 2 records the addresses already sent to, and
 * the publication start date is the send time. Getters and setters read and write the wrapped
 * document directly. save() hands the document to the repository, and setSent calls save itself.
 * The owning newsletter is looked up through the repository on first request and then cached.
 */
package com.velrerio.imcms.addon.newsletter.imcms;

import com.velrerio.imcms.addon.newsletter.Issue;
import com.velrerio.imcms.addon.newsletter.NewsLetter;
import com.velrerio.imcms.api.Document;
import com.velrerio.imcms.api.FileDocument;
import com.velrerio.imcms.api.TextDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.activation.DataSource;

import org.apache.commons.lang.StringUtils;

public class TextDocumentIssue implements Issue {

    private final ImcmsNewsLetterRepository repository;
    private final TextDocument textDocument;
    /**
     * Stays null until getNewsLetter first finds a newsletter for this issue.
     */
    private NewsLetter newsLetter;
    /**
     * The body text field and the attachment menu both use this index.
     */
    public static final int BODY_TEXT_INDEX = 1;

    public TextDocumentIssue(ImcmsNewsLetterRepository repository, TextDocument textDocument) {
        this.repository = repository;
        this.textDocument = textDocument;
    }

    @Override
    public Date getDateTime() {
        return textDocument.getPublicationStartDatetime();
    }

    @Override
    public String getId() {
        // Turns the numeric document id into the string form that repository lookups such as
        // getNewsLetterForIssue expect.
        return ""+textDocument.getId();
    }

    @Override
    public String getSubject() {
        return textDocument.getHeadline();
    }

    @Override
    public String getBody() {
        return getBodyTextField().getHtmlFormattedText();
    }

    private TextDocument.TextField getBodyTextField() {
        return textDocument.getTextField(BODY_TEXT_INDEX);
    }

    @Override
    public Format getFormat() {
        TextDocument.TextField.Format format = getBodyTextField().getFormat();
        // Any field format other than HTML is reported as TEXT.
        return format == TextDocument.TextField.Format.HTML ? Format.HTML : Format.TEXT;
    }

    @Override
    public Collection<? extends DataSource> getAttachments() {
        List<DataSource> attachments = new ArrayList<DataSource>();
        TextDocument.Menu menu = textDocument.getMenu(BODY_TEXT_INDEX);
        // Only file documents linked from the menu become attachments, each giving its default
        // file. Other linked document types are skipped.
        for (Document document : menu.getDocuments()) {
            if (document instanceof FileDocument) {
                FileDocument fileDocument = (FileDocument) document;
                attachments.add(fileDocument.getDefaultFile());
            }
        }
        return attachments;
    }

    @Override
    public void setSubject(String subject) {
        textDocument.setHeadline(subject);
    }

    @Override
    public void setBody(String body) {
        // The body is written in the field's current format, so call setFormat before setBody when
        // the format should change.
        if (getFormat() == Format.HTML) {
            textDocument.setHtmlTextField(BODY_TEXT_INDEX, body);
        } else {
            textDocument.setPlainTextField(BODY_TEXT_INDEX, body);
        }
    }

    @Override
    public void save() {
        repository.saveDocument(textDocument);
    }

    @Override
    public void setFormat(Format format) {
        getBodyTextField().setFormat(format == Format.HTML ? TextDocument.TextField.Format.HTML : TextDocument.TextField.Format.PLAIN);
    }

    @Override
    public void addAttachment(DataSource dataSource) {
        FileDocument attachmentDocument = repository.createAttachment(dataSource, textDocument);
        textDocument.getMenu(BODY_TEXT_INDEX).addDocument(attachmentDocument);
    }

    @Override
    public NewsLetter getNewsLetter() {
        // A null result is not cached, so the repository is asked again on the next call.
        if (null == newsLetter) {
            newsLetter = repository.getNewsLetterForIssue(getId());
        }
        return newsLetter;
    }

    @Override
    public void clearAttachments() {
        TextDocument.Menu menu = textDocument.getMenu(BODY_TEXT_INDEX);
        // Detaches each document linked from the attachment menu.
        for (Document document : menu.getDocuments()) {
            menu.removeDocument(document);
        }
    }

    @Override
    public void addSent(Collection<String> addresses) {
        // Splits the stored addresses on any whitespace, appends the new ones without removing
        // duplicates, and rejoins them with newlines. For example, "a@x b@y" plus [c@z] becomes
        // "a@x\nb@y\nc@z". An empty field splits to one empty string, so the joined text then
        // starts with a newline.
        String sentText = textDocument.getTextField(2).getText();
        List<String> sentAddresses = new ArrayList<String>(Arrays.asList(sentText.split("\\s+")));
        sentAddresses.addAll(addresses);
        textDocument.setHtmlTextField(2, StringUtils.join(sentAddresses.iterator(), "\n"));
    }

    @Override
    public void setSent() {
        // Stamps the current time as the publication start, which getDateTime then returns, and
        // persists it at once.
        textDocument.setPublicationStartDatetime(new Date());
        save();
    }

    @Override
    public void delete() {
        repository.deleteIssue(textDocument);
    }

}
