package com.prinenia.available.entity;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Forwards every call to the wrapped Blob. A failure is first handed to ExceptionHandler with the
 * owning connection, then rethrown.
 */
public class AvailableBlob extends AvailableWrapper implements Blob {

    private final Blob blob;

    public AvailableBlob(Blob blob, Connection connection) {
        super(connection);
        this.blob = blob;
    }

    @Override
    public void free() throws SQLException {
        call(() -> {
            blob.free();
            return null;
        });
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return call(() -> blob.getBinaryStream());
    }

    @Override
    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return call(() -> blob.getBinaryStream(pos, length));
    }

    @Override
    public byte[] getBytes(long pos, int length) throws SQLException {
        return call(() -> blob.getBytes(pos, length));
    }

    @Override
    public long length() throws SQLException {
        return call(() -> blob.length());
    }

    @Override
    public long position(byte[] pattern, long start) throws SQLException {
        return call(() -> blob.position(pattern, start));
    }

    @Override
    public long position(Blob pattern, long start) throws SQLException {
        return call(() -> blob.position(pattern, start));
    }

    @Override
    public OutputStream setBinaryStream(long pos) throws SQLException {
        return call(() -> blob.setBinaryStream(pos));
    }

    @Override
    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        return call(() -> blob.setBytes(pos, bytes, offset, len));
    }

    @Override
    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return call(() -> blob.setBytes(pos, bytes));
    }

    @Override
    public void truncate(long len) throws SQLException {
        call(() -> {
            blob.truncate(len);
            return null;
        });
    }
}
