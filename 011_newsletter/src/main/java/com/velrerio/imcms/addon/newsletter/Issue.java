/*
 * One newsletter issue: a subject, a body in HTML or plain text, attachments, and a record of
 * addresses already sent to.
 */
package com.velrerio.imcms.addon.newsletter;

import java.util.Collection;
import java.util.Date;

import javax.activation.DataSource;

public interface Issue {

    /**
     * Tells whether the body is HTML or plain text.
     */
    enum Format {

        HTML, TEXT
    }

    Date getDateTime();

    String getId();

    String getSubject();

    String getBody();

    Format getFormat();

    Collection<? extends DataSource> getAttachments();

    void setSubject(String subject);

    void setBody(String body);

    void save();

    void setFormat(Format format);

    void addAttachment(DataSource attachment);

    NewsLetter getNewsLetter();

    void clearAttachments();

    /**
     * Takes a collection of addresses, whereas setSent takes no arguments.
     */
    void addSent(Collection<String> addresses);

    void setSent();

    void delete();
}
