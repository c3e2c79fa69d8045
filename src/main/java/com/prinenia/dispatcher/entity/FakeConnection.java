package com.prinenia.dispatcher.entity;

import java.sql.SQLException;

/**
 * Stands in a dispatch slot whose node is down or offline. It is closed like the TAF stand-in,
 * keeps the errors met while connecting, and a status that checkslavestatus sets to true when
 * the node is back, so that getSlaveConnection rebuilds the slot.
 */
public class FakeConnection extends com.prinenia.available.taf.connection.FakeConnection {

    private final String key;
    private final String slaveIP;
    private final int slavePort;
    private SQLException sqlException;
    /**
     * The field is volatile, so a change made on one thread is seen by others without the lock.
     */
    private volatile boolean slaveStatus;

    public FakeConnection(String key, String ip, int port) {
        this.key = key;
        this.slaveIP = ip;
        this.slavePort = port;
    }

    /**
     * The first error is kept; later ones are chained to it.
     */
    public synchronized void addSqlException(SQLException e) {
        if (sqlException == null) {
            sqlException = e;
        } else {
            // setNextException appends at the end of the chain, so the errors keep the order in
            // which they were added.
            sqlException.setNextException(e);
        }
    }

    public synchronized SQLException getSqlException() {
        return sqlException;
    }

    public boolean getSlaveStatus() {
        return slaveStatus;
    }

    public void setSlaveStatus(boolean slaveStatus) {
        this.slaveStatus = slaveStatus;
    }

    public String getSlaveIP() {
        return slaveIP;
    }

    public int getSlavePort() {
        return slavePort;
    }

    @Override
    public String toString() {
        // Only the key and address are shown; the kept errors are not part of the text.
        return "FakeConnection{" + key + " " + slaveIP + ":" + slavePort + "}";
    }
}
