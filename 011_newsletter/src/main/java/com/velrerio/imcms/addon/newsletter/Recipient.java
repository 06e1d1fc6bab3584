/*
 * Read-only view of one recipient's email address, name, login and password.
 */
package com.velrerio.imcms.addon.newsletter;

public interface Recipient {

    String getEmailAddress();
    String getName();

    String getLogin();

    String getPassword();
}
