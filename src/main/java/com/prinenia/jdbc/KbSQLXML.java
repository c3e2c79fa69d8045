/*
 * Holds one XML value as a pgjdbc PgSQLXML built on the underlying pgjdbc connection, and passes
 * each SQLXML call to it unchanged. Reading, writing, streams, Source and Result handling and
 * freeing therefore all behave as pgjdbc's do.
 */
package com.prinenia.jdbc;

import com.prinenia.core.BaseConnection;
import org.postgresql.jdbc.PgSQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * An XML value over its text; reading and writing are pgjdbc's PgSQLXML's.
 */
public class KbSQLXML implements SQLXML {
    /**
     * The only state; every read and write of the value goes through it.
     */
    private final PgSQLXML xml;

    public KbSQLXML(BaseConnection conn, String data) throws SQLException {
        // unwrap must find a KbConnection behind conn, else it throws SQLException; data is the
        // value's initial XML text.
        this.xml = new PgSQLXML(conn.unwrap(KbConnection.class).getPgConnection(), data);
    }

    @Override
    public void free() throws SQLException {
        xml.free();
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return xml.getBinaryStream();
    }

    @Override
    public OutputStream setBinaryStream() throws SQLException {
        return xml.setBinaryStream();
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return xml.getCharacterStream();
    }

    @Override
    public Writer setCharacterStream() throws SQLException {
        return xml.setCharacterStream();
    }

    @Override
    public String getString() throws SQLException {
        return xml.getString();
    }

    @Override
    public void setString(String value) throws SQLException {
        xml.setString(value);
    }

    /**
     * sourceClass picks the kind of Source returned; pgjdbc decides which kinds it accepts.
     */
    @Override
    public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
        return xml.getSource(sourceClass);
    }

    @Override
    public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
        return xml.setResult(resultClass);
    }
}
