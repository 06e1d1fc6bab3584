/*
 * Runs SQL queries and updates against the database obtained from the Imcms services. Each execute
 * method wraps the SQL and its parameters in a query or update command with a result handler,
 * passes it to the one shared Database and casts the returned object to the type it declares. The
 * sql-prefixed methods only delegate to those execute methods.
 */
package com.velrerio.imcms.addon.db;

import com.velrerio.db.Database;
import com.velrerio.db.DatabaseException;
import com.velrerio.db.commands.SqlQueryDatabaseCommand;
import com.velrerio.db.commands.SqlUpdateCommand;
import com.velrerio.db.handlers.ObjectArrayHandler;
import com.velrerio.db.handlers.RowTransformer;
import com.velrerio.db.handlers.SingleObjectHandler;
import com.velrerio.imcms.api.DatabaseService;

import velrerio.server.Imcms;

/**
 * Utility class wrapping the basic database jdbc methods.
 *
 */
public class DBUtil
{

    /**
     * Set once in the constructor, shared by every query and update, and returned by getDatabase.
     */
    Database db ;

    public DBUtil(DatabaseService dbService)
    {

        try{
            // If this lookup throws, construction fails with its cause.
            db = Imcms.getServices().getDatabase();
        } catch (Exception e) {
            // Any exception from the lookup, checked or unchecked, is rethrown as a
            // DatabaseException that keeps it as the cause.
            throw new DatabaseException("The database could not be looked up", e);
        }
    }

    public int sqlUpdateQuery(String sql, Object[] parameters) throws DatabaseException
    {
        return executeUpdate(sql, parameters);
    }

    public String sqlQueryStr(String sql, Object[] parameters) throws DatabaseException
    {
        return executeStringQuery(sql,parameters);
    }

    public String[] sqlQueryString(String sql, Object[] parameters) throws DatabaseException
    {
        return executeStringArrayQuery(sql,  parameters);
    }


    /**
     * Gives the same result as sqlQueryString, since both call executeStringArrayQuery.
     */
    public String[] sqlQuery(String sql, Object[] parameters) throws DatabaseException
    {
        return executeStringArrayQuery(sql, parameters);
    }


    public String[][] sqlQueryMulti(String sql, Object[] parameters) throws DatabaseException
    {
        return execute2dStringArrayQuery(sql, parameters);
    }

    public String executeStringQuery(String sql, Object[] parameters) throws DatabaseException {
        // Whatever the single-object handler returns is cast to String, so a result of any other
        // type throws ClassCastException.
        return (String) db.execute(new SqlQueryDatabaseCommand(sql, parameters, new SingleObjectHandler (
                new StringFromRowFactory())));
    }

    public String[] executeStringArrayQuery(String sql, Object[] parameters) throws DatabaseException {
        return (String[]) db.execute(new SqlQueryDatabaseCommand(sql, parameters, new StringArrayResultSetHandler ()));
    }

    public String[][] execute2dStringArrayQuery(String sql, Object[] parameters) throws DatabaseException {
        return ( String[][])db.execute(new SqlQueryDatabaseCommand(sql, parameters, new StringArrayArrayResultSetHandler ()));
    }

    public int executeUpdate(String sql, Object[] parameters) throws DatabaseException {
        // The update command's result is cast to Integer and unboxed to an int.
        return ((Integer )db.execute( new SqlUpdateCommand(sql, parameters))).intValue();
    }

    /**
     * Takes String parameters and returns the row transformer's result uncast, so the caller picks
     * its type.
     */
    public Object executeObjectQuery(String sql, String[] parameters,RowTransformer rowTransformer ){
        return  db.execute(new SqlQueryDatabaseCommand(sql, parameters, new SingleObjectHandler( rowTransformer)));

    }

    public  Object[]  executeObjectArrayQuery(String sql, String[] parameters, RowTransformer rowTransformer){

        // Uses the same command as executeObjectQuery, but with an array handler, and casts the
        // result to Object[].
        return (Object[]) db.execute(new SqlQueryDatabaseCommand(sql, parameters, new ObjectArrayHandler( rowTransformer)));
    }

    public Database getDatabase(){
        return db ;
    }


}
