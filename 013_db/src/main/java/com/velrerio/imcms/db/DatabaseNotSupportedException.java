/*
 * Defines a DatabaseException subtype whose only constructor passes a message and cause to its
 * parent.
 */
package com.velrerio.imcms.db;

import com.velrerio.db.DatabaseException;

public class DatabaseNotSupportedException extends DatabaseException {

    public DatabaseNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

}
