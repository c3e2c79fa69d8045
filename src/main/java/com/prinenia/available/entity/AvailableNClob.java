package com.prinenia.available.entity;

import java.sql.Connection;
import java.sql.NClob;

/**
 * Forwards every call to the wrapped NClob, as AvailableClob does for a Clob.
 */
public class AvailableNClob extends AvailableClob implements NClob {

    public AvailableNClob(NClob nclob, Connection connection) {
        super(nclob, connection);
    }
}
