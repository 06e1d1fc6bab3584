/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class SearchException extends Exception {

    public SearchException(String message) {
        super(message);
    }
}
