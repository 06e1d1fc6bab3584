/* Stand-in for the CMS's database library (not on any registry); see README. */
package com.velrerio.db;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
