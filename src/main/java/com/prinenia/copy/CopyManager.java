/*
 * Subclasses pgjdbc's COPY manager unchanged, handing its constructor a pgjdbc connection.
 */
package com.prinenia.copy;

import org.postgresql.core.BaseConnection;

import java.sql.SQLException;

/**
 * The COPY API, pgjdbc's.
 */
public class CopyManager extends org.postgresql.copy.CopyManager {

    public CopyManager(BaseConnection conn) throws SQLException {
        super(conn);
    }
}
