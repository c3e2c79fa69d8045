package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;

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
public class AvailableClob implements Clob {

    private final Clob clob;

    private final Connection connection;

    public AvailableClob(Clob clob, Connection connection) {
        this.clob = clob;
        this.connection = connection;
    }

    @Override
    public void free() throws SQLException {
        try {
            clob.free();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public InputStream getAsciiStream() throws SQLException {
        try {
            return clob.getAsciiStream();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        try {
            return clob.getCharacterStream();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        try {
            return clob.getCharacterStream(pos, length);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public String getSubString(long pos, int length) throws SQLException {
        try {
            return clob.getSubString(pos, length);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public long length() throws SQLException {
        try {
            return clob.length();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public long position(String searchstr, long start) throws SQLException {
        try {
            return clob.position(searchstr, start);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException {
        try {
            return clob.position(searchstr, start);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException {
        try {
            return clob.setAsciiStream(pos);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException {
        try {
            return clob.setCharacterStream(pos);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException {
        try {
            return clob.setString(pos, str, offset, len);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int setString(long pos, String str) throws SQLException {
        try {
            return clob.setString(pos, str);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public void truncate(long len) throws SQLException {
        try {
            clob.truncate(len);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }
}
