package com.prinenia.jdbc;

import javax.sql.rowset.serial.SerialBlob;
import java.sql.SQLException;

/**
 * A Blob held in memory, over a copy of the given bytes.
 */
public class EsBlob extends SerialBlob {

    /**
     * Throws SQLException as SerialBlob does; an empty array gives a blob of length 0.
     */
    public EsBlob(byte[] bytes) throws SQLException {
        super(bytes);
    }
}
