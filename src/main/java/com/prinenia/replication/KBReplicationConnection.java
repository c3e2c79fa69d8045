/*
 * Forwards the replication API of a pgjdbc connection. Starting a stream and creating a slot
 * return pgjdbc's own builders, and dropping a slot by name passes straight through.
 */
package com.prinenia.replication;

import org.postgresql.replication.PGReplicationConnection;
import org.postgresql.replication.fluent.ChainedCreateReplicationSlotBuilder;
import org.postgresql.replication.fluent.ChainedStreamBuilder;

import java.sql.SQLException;

/**
 * The replication API of a connection opened with the replication property, handing on to pgjdbc.
 */
public class KBReplicationConnection implements PGReplicationConnection {
    /**
     * Every call goes to this object, so it alone decides behaviour and errors.
     */
    private final PGReplicationConnection api;

    public KBReplicationConnection(PGReplicationConnection api) {
        this.api = api;
    }

    @Override
    public ChainedStreamBuilder replicationStream() {
        return api.replicationStream();
    }

    @Override
    public ChainedCreateReplicationSlotBuilder createReplicationSlot() {
        return api.createReplicationSlot();
    }

    @Override
    public void dropReplicationSlot(String slotName) throws SQLException {
        api.dropReplicationSlot(slotName);
    }
}
