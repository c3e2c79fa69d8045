/*
 * Declares the contract a driver connection offers beyond java.sql.Connection. It covers SQL
 * shortcuts, encoding and escaping, type registration, server version and status checks, timer
 * tasks and metadata caching. It also gives access to COPY, fastpath, large-object, notification
 * and replication APIs. As an interface it holds no state; each implementing connection supplies
 * every member.
 */
package com.prinenia.core;

import com.prinenia.KBNotification;
import com.prinenia.copy.CopyManager;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.jdbc.AutoSave;
import com.prinenia.jdbc.DynamicOid;
import com.prinenia.jdbc.FieldMetadata;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.jdbc.TimestampUtils;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.util.KBobject;
import com.prinenia.util.LruCache;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Map;
import java.util.TimerTask;

/**
 * A driver connection: java.sql.Connection and what the driver's own classes call on it.
 */
public interface BaseConnection extends Connection {

    void addWarning(SQLWarning warn);

    void cancelQuery() throws SQLException;

    ResultSet execSQLQuery(String s) throws SQLException;

    /**
     * Like the one-argument form, but the caller picks the java.sql.ResultSet type and concurrency
     * constants.
     */
    ResultSet execSQLQuery(String s, int resultSetType, int resultSetConcurrency) throws SQLException;

    void execSQLUpdate(String s) throws SQLException;

    Encoding getEncoding();

    Fastpath getFastpathAPI() throws SQLException;

    QueryExecutor getQueryExecutor();

    /**
     * The master and slave members pair up: one connection can record another as its master and
     * flag itself as a slave.
     */
    void setMasterConnection(Connection conn);

    Connection getMasterConnection() throws SQLException;

    boolean isSlave();

    void setIsSlave(boolean isSlave);

    boolean isZeroResend();

    KBNotification[] getNotifications() throws SQLException;

    /**
     * Same as the no-argument form, but with a wait limit given in milliseconds.
     */
    KBNotification[] getNotifications(int timeoutMillis) throws SQLException;

    CopyManager getCopyAPI() throws SQLException;

    LargeObjectManager getLargeObjectAPI() throws SQLException;

    void addDataType(String type, String className);

    /**
     * Overload that takes the class itself, bounded to KBobject subclasses, instead of a class
     * name string; only this form declares SQLException.
     */
    void addDataType(String type, Class<? extends KBobject> klass) throws SQLException;

    void setPrepareThreshold(int threshold);

    int getPrepareThreshold();

    void setDefaultFetchSize(int fetchSize) throws SQLException;

    int getDefaultFetchSize();

    int getBackendPID();

    String escapeIdentifier(String identifier) throws SQLException;

    String escapeLiteral(String literal) throws SQLException;

    PreferQueryMode getPreferQueryMode();

    AutoSave getAutosave();

    void setAutosave(AutoSave autoSave);

    KBReplicationConnection getReplicationAPI();

    ReplicationProtocol getReplicationProtocol();

    Object getObject(String type, String value, byte[] byteValue) throws SQLException;

    TypeInfo getTypeInfo();

    /**
     * The int and Version overloads both ask whether the server is at least the given version.
     */
    boolean haveMinimumServerVersion(int version);

    boolean haveMinimumServerVersion(Version version);

    byte[] _encodeString(String str) throws SQLException;

    String escapeString(String str) throws SQLException;

    boolean getStandardConformingStrings();

    TimestampUtils getTimestampUtils();

    boolean getStringVarcharFlag();

    TransactionState getTransactionState();

    boolean binaryTransferSend(int oid);

    boolean isColumnSanitiserDisabled();

    /**
     * Schedules a task after the given delay in milliseconds; purgeTimerTasks is its counterpart
     * for clearing scheduled work.
     */
    void addTimerTask(TimerTask timerTask, long milliSeconds);

    void purgeTimerTasks();

    /**
     * Metadata is looked up by FieldMetadata.Key in an LruCache owned by the connection.
     */
    LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache();

    /**
     * Returns the CachedQuery entry form; the varargs column names may be left empty.
     */
    CachedQuery createQuery(String sql, boolean escapeProcessing, boolean isParameterized, String... columnNames)
            throws SQLException;

    void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate);

    Array createArrayOf(String typeName, Object elements) throws SQLException;

    Map<String, String> getParameterStatuses();

    /**
     * Single-name lookup in the same status data that getParameterStatuses returns as a map.
     */
    String getParameterStatus(String parameterName);

    boolean hintReadOnly();

    String getCompatibleLevel();

    boolean getUnpairedComment();

    boolean isDatabaseSupportRowid();

    DynamicOid getDynamicOid();

    String getUsbkeypin();
}
