/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class NoPermissionException extends Exception {

    public NoPermissionException(String message) {
        super(message);
    }
}
