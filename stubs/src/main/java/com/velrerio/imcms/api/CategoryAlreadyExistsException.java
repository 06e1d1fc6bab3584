/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

public class CategoryAlreadyExistsException extends Exception {

    public CategoryAlreadyExistsException(String message) {
        super(message);
    }
}
