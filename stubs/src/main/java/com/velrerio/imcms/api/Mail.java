/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import javax.activation.DataSource;

public class Mail {

    final String fromAddress;
    String[] toAddresses = new String[0];
    String subject = "";
    String htmlBody = "";
    DataSource[] attachments = new DataSource[0];

    public Mail(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setToAddresses(String[] toAddresses) {
        this.toAddresses = toAddresses;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    public void setAttachments(DataSource[] attachments) {
        this.attachments = attachments;
    }
}
