/*
 * Exposes pgjdbc's large object manager under the driver's package, built on a pgjdbc connection.
 */
package com.prinenia.largeobject;

import org.postgresql.core.BaseConnection;

import java.sql.SQLException;

/**
 * The large object API, pgjdbc's.
 */
public class LargeObjectManager extends org.postgresql.largeobject.LargeObjectManager {

    public LargeObjectManager(BaseConnection conn) throws SQLException {
        super(conn);
    }
}
