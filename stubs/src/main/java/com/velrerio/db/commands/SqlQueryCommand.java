/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.db.commands;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.ResultSetHandler;

import java.sql.Connection;
import java.sql.SQLException;

/** A query with parameters whose result the handler makes into an object. */
public class SqlQueryCommand {

    private final String sql;
    private final Object[] parameters;
    private final ResultSetHandler handler;

    public SqlQueryCommand(String sql, Object[] parameters, ResultSetHandler handler) {
        this.sql = sql;
        this.parameters = parameters;
        this.handler = handler;
    }

    public Object executeOn(Connection connection) throws SQLException {
        return new QueryRunner().query(connection, sql, handler, parameters);
    }
}
