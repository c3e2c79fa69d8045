package com.prinenia.jdbc;

import javax.sql.rowset.serial.SerialClob;
import java.sql.SQLException;

/**
 * A Clob held in memory, over a copy of the given characters.
 */
public class EsClob extends SerialClob {

    /**
     * Throws SQLException as SerialClob does; an empty array gives a clob of length 0.
     */
    public EsClob(char[] chars) throws SQLException {
        super(chars);
    }
}
