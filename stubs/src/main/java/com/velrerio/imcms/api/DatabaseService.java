/* Stand-in for the CMS (the host program, not on any registry); see README. */
package com.velrerio.imcms.api;

import velrerio.server.Imcms;

import javax.sql.DataSource;

public class DatabaseService {

    public DataSource getDataSource() {
        return Imcms.getApiDataSource();
    }
}
