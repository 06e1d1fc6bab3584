/*
 * Looks up newsletters and issues by id, creates issues, and links them to newsletters.
 */
package com.velrerio.imcms.addon.newsletter;

import com.velrerio.imcms.addon.newsletter.imcms.MailSendingException;

public interface NewsLetterRepository {

    NewsLetter getNewsLetter(String id);

    Iterable<? extends Issue> getIssues(String newsLetterId);

    Issue createIssue(NewsLetter newsLetter);

    void addIssue(String newsLetterId, String issueId);

    Issue getIssue(String id);

    /**
     * Sends one issue to one Recipient and may throw MailSendingException.
     */
    void send(Issue issue, Recipient recipient) throws MailSendingException;
}
