package com.prinenia.jdbc;

import org.postgresql.jdbc.PgDatabaseMetaData;

/**
 * The database metadata of a {@link KbConnection}: pgjdbc's, over the connection it holds, except
 * that it answers getConnection with the KbConnection.
 */
public class KbDatabaseMetaData extends PgDatabaseMetaData {

    private final KbConnection kbConnection;

    public KbDatabaseMetaData(KbConnection connection) {
        super(connection.getPgConnection());
        this.kbConnection = connection;
    }

    /**
     * Answers with the wrapper rather than the pgjdbc connection given to super, so callers keep
     * using the KbConnection.
     */
    @Override
    public KbConnection getConnection() {
        return kbConnection;
    }
}
