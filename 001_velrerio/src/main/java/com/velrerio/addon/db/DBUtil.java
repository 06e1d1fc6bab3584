/*
 * Wraps a Database taken from the server's service registry and offers SQL query and update
 * helpers, each of which builds a command object and passes it to Database.executeCommand. The
 * query helpers differ only in the result-set handler they pick, which sets the result's shape:
 * one string, a string array, a 2D string array, or objects from a caller's row factory. The
 * sql-prefixed methods only forward to the matching execute methods. Every method depends on the
 * db field set by the constructor.
 */
package com.velrerio.addon.db;

import com.velrerio.db.Database;
import com.velrerio.db.DatabaseException;
import com.velrerio.db.commands.SqlQueryDatabaseCommand;
import com.velrerio.db.commands.SqlUpdateDatabaseCommand;
import com.velrerio.db.handlers.ObjectArrayResultSetHandler;
import com.velrerio.db.handlers.ObjectFromFirstRowResultSetHandler;
import com.velrerio.db.handlers.ObjectFromRowFactory;
import com.velrerio.imcms.api.DatabaseService;

import velrerio.server.Imcms;

public class DBUtil {
    
    /**
     * Assigned once in the constructor and then shared by every query and update method.
     */
    Database db;

    /**
     * The database comes from Imcms.getServices(), and any exception thrown during that lookup is
     * rethrown as DatabaseException with the original kept as the cause.
     */
    public DBUtil(DatabaseService dbService){
        try {
            this.db = Imcms.getServices().getDatabase();
        } catch (Exception e) {
            throw new DatabaseException("The database could not be looked up", e);
        }
        
    }

    public int sqlUpdateQuery(String sql, Object[] parameters) throws DatabaseException {
        return executeUpdate(sql, parameters);
    }

    public String sqlQueryStr(String sql, Object[] parameters) throws DatabaseException {
        return executeStringQuery(sql, parameters);
    }

    public String[] sqlQueryString(String sql, Object[] parameters) throws DatabaseException {
        return executeStringArrayQuery(sql, parameters);
    }

    public String[] sqlQuery(String sql, Object[] parameters) throws DatabaseException {
        return executeStringArrayQuery(sql, parameters);
    }

    public String[][] sqlQueryMulti(String sql, Object[] parameters) throws DatabaseException {
        return execute2dStringArrayQuery(sql, parameters);
    }

    // velrerio db-commands
    public String executeStringQuery(String sql, Object[] parameters) throws DatabaseException {
    	// The handler builds one value from the first row using StringFromRowFactory, and the cast
    	// expects that value to be a String.
    	return (String) db.executeCommand(new SqlQueryDatabaseCommand(sql, parameters, new ObjectFromFirstRowResultSetHandler(new StringFromRowFactory())));
    	
    }

    public String[] executeStringArrayQuery(String sql, Object[] parameters) throws DatabaseException {
        return (String[]) db.executeCommand(new SqlQueryDatabaseCommand(sql, parameters, new StringArrayResultSetHandler()));
    }

    public String[][] execute2dStringArrayQuery(String sql, Object[] parameters) throws DatabaseException {
        return (String[][]) db.executeCommand(new SqlQueryDatabaseCommand(sql, parameters, new StringArrayArrayResultSetHandler()));
    }

    public int executeUpdate(String sql, Object[] parameters) throws DatabaseException {
        // The command's result is cast to Integer and unboxed, so it must not be null.
        return ((Integer) db.executeCommand(new SqlUpdateDatabaseCommand(sql, parameters))).intValue();
    }

    public Object executeObjectQuery(String sql, String[] parameters,
                                            ObjectFromRowFactory objectFromRowFactory) {
        // Unlike the string helpers, the caller's factory decides how the row becomes an object.
        return db.executeCommand(new SqlQueryDatabaseCommand(sql, parameters, new ObjectFromFirstRowResultSetHandler(objectFromRowFactory)));
    }

    public Object[] executeObjectArrayQuery(String sql, String[] parameters,
                                            ObjectFromRowFactory objectFromRowFactory) {
        return (Object[]) db.executeCommand(new SqlQueryDatabaseCommand(sql, parameters, new ObjectArrayResultSetHandler(objectFromRowFactory)));
    }

    /**
     * Gives callers direct access to the same database instance, for commands these helpers do not
     * cover.
     */
    public Database getDatabase() {
        return db;
    }

}
