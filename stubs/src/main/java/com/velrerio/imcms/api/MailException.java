/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class MailException extends Exception {

    public MailException(String message) {
        super(message);
    }
}
