/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class SaveException extends Exception {

    public SaveException(String message) {
        super(message);
    }
}
