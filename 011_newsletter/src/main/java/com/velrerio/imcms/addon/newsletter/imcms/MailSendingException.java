/*
 * Checked exception that keeps the failed imCMS MailException as its cause.
 */
package com.velrerio.imcms.addon.newsletter.imcms;

import com.velrerio.imcms.api.MailException;

/**
 * Mail sending error.
 */
public class MailSendingException extends Exception {

    public MailSendingException(MailException e) {
        super(e);
    }
}
