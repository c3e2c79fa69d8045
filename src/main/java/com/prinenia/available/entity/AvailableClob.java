package com.prinenia.available.entity;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Forwards every call to the wrapped Clob. A failure is first handed to ExceptionHandler with the
 * owning connection, then rethrown.
 */
public class AvailableClob extends AvailableWrapper implements Clob {

    private final Clob clob;

    public AvailableClob(Clob clob, Connection connection) {
        super(connection);
        this.clob = clob;
    }

    @Override
    public void free() throws SQLException {
        call(() -> {
            clob.free();
            return null;
        });
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        return call(() -> clob.getAsciiStream());
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return call(() -> clob.getCharacterStream());
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return call(() -> clob.getCharacterStream(pos, length));
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        return call(() -> clob.getSubString(pos, length));
    }

    @Override
    public long length() throws SQLException {
        return call(() -> clob.length());
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        return call(() -> clob.position(searchstr, start));
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        return call(() -> clob.position(searchstr, start));
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        return call(() -> clob.setAsciiStream(pos));
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        return call(() -> clob.setCharacterStream(pos));
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        return call(() -> clob.setString(pos, str, offset, len));
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        return call(() -> clob.setString(pos, str));
    }

    @Override
    public void truncate(long len) throws SQLException {
        call(() -> {
            clob.truncate(len);
            return null;
        });
    }
}
