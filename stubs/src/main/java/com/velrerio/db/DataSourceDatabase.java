/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.db;

import com.velrerio.db.commands.SqlQueryCommand;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.SQLException;

/** Runs database commands on connections of a data source. */
public class DataSourceDatabase {

    private final DataSource dataSource;

    public DataSourceDatabase(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Object execute(SqlQueryCommand command) {
        try {
            Connection connection = dataSource.getConnection();
            try {
                return command.executeOn(connection);
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            throw new DatabaseException(e.getMessage(), e);
        }
    }
}
