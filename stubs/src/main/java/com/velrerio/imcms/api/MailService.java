/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import velrerio.server.Imcms;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends no mail: writes each one as a text file into the folder that the MailDirectory server
 * setting names under the CMS's path.
 */
public class MailService {

    private static final AtomicInteger count = new AtomicInteger();

    public void sendMail(Mail mail) throws MailException {
        StringBuilder names = new StringBuilder();
        for (javax.activation.DataSource attachment : mail.attachments) {
            names.append(names.length() > 0 ? ", " : "").append(attachment.getName());
        }
        String text = "From: " + mail.fromAddress + "\nTo: " + StringUtils.join(mail.toAddresses, ", ")
                + "\nSubject: " + mail.subject + "\nAttachments: " + names + "\n\n" + mail.htmlBody + "\n";
        File file = new File(new File(Imcms.getPath(), Imcms.getServerProperty("MailDirectory")),
                "mail-" + System.currentTimeMillis() + "-" + count.incrementAndGet() + ".txt");
        try {
            FileUtils.writeStringToFile(file, text, "UTF-8");
        } catch (IOException e) {
            throw new MailException(e.toString());
        }
    }
}
