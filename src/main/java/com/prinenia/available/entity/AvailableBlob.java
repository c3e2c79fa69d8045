package com.prinenia.available.entity;

import com.prinenia.available.util.ExceptionHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Forwards every call to the wrapped Blob. A failure is first handed to ExceptionHandler with the
 * owning connection, then rethrown.
 */
public class AvailableBlob implements Blob {

    private final Blob blob;

    private final Connection connection;

    public AvailableBlob(Blob blob, Connection connection) {
        this.blob = blob;
        this.connection = connection;
    }

    @Override
    public void free() throws SQLException {
        try {
            blob.free();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        try {
            return blob.getBinaryStream();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        try {
            return blob.getBinaryStream(pos, length);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        try {
            return blob.getBytes(pos, length);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public long length() throws SQLException {
        try {
            return blob.length();
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        try {
            return blob.position(pattern, start);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        try {
            return blob.position(pattern, start);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        try {
            return blob.setBinaryStream(pos);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        try {
            return blob.setBytes(pos, bytes, offset, len);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        try {
            return blob.setBytes(pos, bytes);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }

    @Override
    public void truncate(long len) throws SQLException {
        try {
            blob.truncate(len);
        } catch (SQLException e) {
            ExceptionHandler.handleException(connection, e);
            throw e;
        }
    }
}
