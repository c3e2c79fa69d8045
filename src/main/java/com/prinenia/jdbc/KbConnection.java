/*
 * Wraps one pgjdbc PgConnection and passes most JDBC calls to it, wrapping what comes back into
 * this driver's types: statements into KbStatement, KbPreparedStatement and KbCallableStatement,
 * savepoints into KSQLSavepoint, and enums mapped by constant name. It also keeps state of its
 * own: the given host and port lists, master and slave links, a cursor name, and per-connection
 * helpers (query executor, type cache, timestamp utilities, raw-type oid, field metadata cache)
 * built lazily under this object's lock and shared by later calls. The constructor copies the
 * caller's properties before adding user and database, so the caller's Properties stay as given.
 */
package com.prinenia.jdbc;

import com.prinenia.KBNotification;
import com.prinenia.KBProperty;
import com.prinenia.copy.CopyManager;
import com.prinenia.core.BaseConnection;
import com.prinenia.core.CachedQuery;
import com.prinenia.core.Encoding;
import com.prinenia.core.QueryExecutor;
import com.prinenia.core.ReplicationProtocol;
import com.prinenia.core.TransactionState;
import com.prinenia.core.Version;
import com.prinenia.dispatcher.core.ConnectionMangerV2;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.util.HostSpec;
import com.prinenia.util.KBobject;
import com.prinenia.util.LruCache;
import org.postgresql.PGNotification;
import org.postgresql.jdbc.PgConnection;

import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executor;

/**
 * A connection to one server. The wire protocol is pgjdbc's: this class holds a PgConnection and
 * hands each call on to it, returning the driver's own statements, savepoints and types.
 */
public class KbConnection implements BaseConnection {
    /**
     * Every delegated call ends here; it is built once in the constructor and never replaced.
     */
    private final PgConnection pgConnection;
    private final String url;
    /**
     * The caller's Properties object itself, not the copy handed to pgjdbc; isZeroResend,
     * getUnpairedComment and getUsbkeypin read it on each call.
     */
    private final Properties props;
    /**
     * Comma-joined lists of the given hosts and ports in hostSpecs order, built once; getHostIp
     * and getHostPort report the host actually reached instead.
     */
    private final String hostIps;
    private final String hostPorts;
    private DispatchConnection dispatchConn;
    /**
     * Null until setMasterConnection is called; getMasterConnection then falls back to this.
     */
    private Connection masterConnection;
    private boolean isSlave;
    private String cursorName;
    /**
     * This field and the four below start null and are each built on the first call of its getter,
     * which synchronizes on this connection, so concurrent first calls still build only one
     * instance.
     */
    private QueryExecutor queryExecutor;
    private TypeInfoCache typeInfoCache;
    private TimestampUtils timestampUtils;
    private DynamicOid dynamicOid;
    private LruCache<FieldMetadata.Key, FieldMetadata> fieldMetadataCache;

    /**
     * Opens the connection on the first host that answers, in the given order, or in random order
     * when loadBalanceHosts is set. connVersion and manager are the dispatcher's; the connection
     * itself needs neither.
     */
    public KbConnection(HostSpec[] hostSpecs, String user, String database, Properties info, String url,
            int connVersion, ConnectionMangerV2 manager) throws SQLException {
        this.url = url;
        this.props = info;
        // Example: hosts a:5432 and b:5433 give hostIps "a,b" and hostPorts "5432,5433", since the
        // separator is added only once the builder is non-empty; an empty array gives two empty
        // strings.
        StringBuilder hosts = new StringBuilder();
        StringBuilder ports = new StringBuilder();
        for (HostSpec hostSpec : hostSpecs) {
            hosts.append(hosts.length() == 0 ? "" : ",").append(hostSpec.getHost());
            ports.append(ports.length() == 0 ? "" : ",").append(hostSpec.getPort());
        }
        this.hostIps = hosts.toString();
        this.hostPorts = ports.toString();
        // Copying into a fresh Properties leaves the caller's object unchanged when USER and
        // PG_DBNAME are set below; stringPropertyNames also takes in defaults of info, so pgjdbc
        // sees them as plain entries, and entries with non-string keys or values are left out.
        Properties pgProps = new Properties();
        for (String name : info.stringPropertyNames()) {
            pgProps.setProperty(name, info.getProperty(name));
        }
        // Set after the copy, so the user and database arguments win over same-named entries in
        // info.
        KBProperty.USER.set(pgProps, user);
        KBProperty.PG_DBNAME.set(pgProps, database);
        // Connecting happens inside PgConnection's constructor; if it throws, the SQLException
        // leaves this object unbuilt.
        this.pgConnection = new PgConnection(hostSpecs, pgProps, url);
    }

    public PgConnection getPgConnection() {
        return pgConnection;
    }

    public String getURL() {
        return url;
    }

    public Properties getProperties() {
        return props;
    }

    /**
     * The host this connection reached.
     */
    public String getHostIp() {
        // Asks pgjdbc's query executor, so it names the host actually in use, which need not be
        // the first entry of getHostIps.
        return pgConnection.getQueryExecutor().getHostSpec().getHost();
    }

    public int getHostPort() {
        return pgConnection.getQueryExecutor().getHostSpec().getPort();
    }

    /**
     * The comma-separated hosts this connection was given.
     */
    public String getHostIps() {
        return hostIps;
    }

    public String getHostPorts() {
        return hostPorts;
    }

    public void setDispatchConn(DispatchConnection dispatchConn) {
        this.dispatchConn = dispatchConn;
    }

    @Override
    public void setMasterConnection(Connection conn) {
        this.masterConnection = conn;
    }

    @Override
    public Connection getMasterConnection() {
        // With no master set, this connection counts as its own master.
        return masterConnection == null ? this : masterConnection;
    }

    @Override
    public boolean isSlave() {
        return isSlave;
    }

    @Override
    public void setIsSlave(boolean isSlave) {
        this.isSlave = isSlave;
    }

    @Override
    public boolean isZeroResend() {
        // Read from props on each call, so a later change to the caller's Properties shows here.
        return KBProperty.IS_ZERO_RESEND.getBoolean(props);
    }

    public String getCursorName() {
        return cursorName;
    }

    public void setCursorName(String cursorName) {
        this.cursorName = cursorName;
    }

    // Statements

    @Override
    public Statement createStatement() throws SQLException {
        // Each call creates a new pgjdbc statement and wraps it together with this connection.
        return new KbStatement(this, pgConnection.createStatement());
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new KbStatement(this, pgConnection.createStatement(resultSetType, resultSetConcurrency));
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
            throws SQLException {
        return new KbStatement(this,
                pgConnection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new KbPreparedStatement(this, pgConnection.prepareStatement(sql));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return new KbPreparedStatement(this, pgConnection.prepareStatement(sql, autoGeneratedKeys));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return new KbPreparedStatement(this, pgConnection.prepareStatement(sql, columnIndexes));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return new KbPreparedStatement(this, pgConnection.prepareStatement(sql, columnNames));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new KbPreparedStatement(this,
                pgConnection.prepareStatement(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return new KbPreparedStatement(this,
                pgConnection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        // Calls are wrapped in KbCallableStatement so their out-parameter registrations by index
        // can be replayed on another statement.
        return new KbCallableStatement(this, pgConnection.prepareCall(sql));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
            throws SQLException {
        return new KbCallableStatement(this, pgConnection.prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
            int resultSetHoldability) throws SQLException {
        return new KbCallableStatement(this,
                pgConnection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public ResultSet execSQLQuery(String s) throws SQLException {
        // Defaults to a forward-only, read-only result set.
        return execSQLQuery(s, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public ResultSet execSQLQuery(String s, int resultSetType, int resultSetConcurrency) throws SQLException {
        // The statement is not closed here; closeOnCompletion lets it close when the returned
        // result set is closed, so the caller must close that result set.
        Statement stmt = createStatement(resultSetType, resultSetConcurrency);
        ResultSet rs = stmt.executeQuery(s);
        stmt.closeOnCompletion();
        return rs;
    }

    @Override
    public void execSQLUpdate(String s) throws SQLException {
        // try-with-resources closes the statement even if executeUpdate throws; the update count
        // is dropped.
        try (Statement stmt = createStatement()) {
            stmt.executeUpdate(s);
        }
    }

    @Override
    public CachedQuery createQuery(String sql, boolean escapeProcessing, boolean isParameterized,
            String... columnNames) throws SQLException {
        // Goes through this driver's QueryExecutor, built lazily over this connection, not through
        // pgjdbc's.
        return getQueryExecutor().createQuery(sql, escapeProcessing, isParameterized, columnNames);
    }

    // Transactions

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        pgConnection.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return pgConnection.getAutoCommit();
    }

    @Override
    public void commit() throws SQLException {
        pgConnection.commit();
    }

    @Override
    public void rollback() throws SQLException {
        pgConnection.rollback();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        // The pgjdbc savepoint is wrapped so callers get a KSQLSavepoint; rollback and
        // releaseSavepoint unwrap it again.
        return new KSQLSavepoint(pgConnection.setSavepoint());
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return new KSQLSavepoint(pgConnection.setSavepoint(name));
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        // savepoint must be a KSQLSavepoint from this class; any other Savepoint fails the cast
        // with ClassCastException, and null gives NullPointerException.
        pgConnection.rollback(((KSQLSavepoint) savepoint).savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        // Same cast rule as rollback(Savepoint).
        pgConnection.releaseSavepoint(((KSQLSavepoint) savepoint).savepoint);
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        pgConnection.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return pgConnection.getTransactionIsolation();
    }

    @Override
    public TransactionState getTransactionState() {
        // Mapped by constant name, so this driver's TransactionState needs a constant for each
        // pgjdbc state; a missing name makes valueOf throw IllegalArgumentException.
        return TransactionState.valueOf(pgConnection.getTransactionState().name());
    }

    @Override
    public AutoSave getAutosave() {
        // The same name mapping, from pgjdbc's AutoSave to this driver's.
        return AutoSave.valueOf(pgConnection.getAutosave().name());
    }

    @Override
    public void setAutosave(AutoSave autoSave) {
        // The reverse mapping: NEVER, ALWAYS and CONSERVATIVE must each exist in pgjdbc's enum
        // under the same name, or valueOf throws IllegalArgumentException.
        pgConnection.setAutosave(org.postgresql.jdbc.AutoSave.valueOf(autoSave.name()));
    }

    // Session settings

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        pgConnection.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return pgConnection.isReadOnly();
    }

    @Override
    public boolean hintReadOnly() {
        return pgConnection.hintReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        pgConnection.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return pgConnection.getCatalog();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        pgConnection.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return pgConnection.getSchema();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        pgConnection.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return pgConnection.getHoldability();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        pgConnection.setTypeMap(map);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return pgConnection.getTypeMap();
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        pgConnection.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        pgConnection.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return pgConnection.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return pgConnection.getClientInfo();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        pgConnection.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return pgConnection.getNetworkTimeout();
    }

    @Override
    public void setPrepareThreshold(int threshold) {
        pgConnection.setPrepareThreshold(threshold);
    }

    @Override
    public int getPrepareThreshold() {
        return pgConnection.getPrepareThreshold();
    }

    @Override
    public void setDefaultFetchSize(int fetchSize) throws SQLException {
        pgConnection.setDefaultFetchSize(fetchSize);
    }

    @Override
    public int getDefaultFetchSize() {
        return pgConnection.getDefaultFetchSize();
    }

    @Override
    public void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate) {
        pgConnection.setFlushCacheOnDeallocate(flushCacheOnDeallocate);
    }

    // State of the connection and the server

    @Override
    public void close() throws SQLException {
        pgConnection.close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return pgConnection.isClosed();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        return pgConnection.isValid(timeout);
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        pgConnection.abort(executor);
    }

    @Override
    public void cancelQuery() throws SQLException {
        pgConnection.cancelQuery();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return pgConnection.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        pgConnection.clearWarnings();
    }

    @Override
    public void addWarning(SQLWarning warn) {
        pgConnection.addWarning(warn);
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // A new KbDatabaseMetaData on each call, over this connection rather than pgjdbc's.
        return new KbDatabaseMetaData(this);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return pgConnection.nativeSQL(sql);
    }

    @Override
    public int getBackendPID() {
        return pgConnection.getBackendPID();
    }

    @Override
    public Map<String, String> getParameterStatuses() {
        return pgConnection.getParameterStatuses();
    }

    @Override
    public String getParameterStatus(String parameterName) {
        return pgConnection.getParameterStatus(parameterName);
    }

    @Override
    public boolean haveMinimumServerVersion(int version) {
        return pgConnection.haveMinimumServerVersion(version);
    }

    @Override
    public boolean haveMinimumServerVersion(Version version) {
        // Compares by the version's number form, so both overloads end in pgjdbc's int comparison.
        return pgConnection.haveMinimumServerVersion(version.getVersionNum());
    }

    /**
     * The server's compatibility mode, from its database_mode parameter; "pg" when it reports none.
     */
    @Override
    public String getCompatibleLevel() {
        String mode = pgConnection.getParameterStatus("database_mode");
        return mode == null ? "pg" : mode;
    }

    @Override
    public boolean getUnpairedComment() {
        return KBProperty.UNPAIRED_COMMENT.getBoolean(props);
    }

    /**
     * Only a server in Oracle mode has ROWID.
     */
    @Override
    public boolean isDatabaseSupportRowid() {
        // The match ignores case, so a mode reported as "Oracle" counts too.
        return "oracle".equalsIgnoreCase(getCompatibleLevel());
    }

    /**
     * The oid of the server's raw type, 0 where it has none.
     */
    @Override
    public synchronized DynamicOid getDynamicOid() {
        // The lookup runs once and its result, 0 included when no type named raw exists, is kept
        // for the life of the connection; if the query fails, the SQLException is rethrown as
        // IllegalStateException and the field stays null, so the next call tries again.
        if (dynamicOid == null) {
            int rawOid = 0;
            // Queried through pgConnection directly, bypassing this driver's statement wrappers;
            // only typname is matched, and when several rows come back the first is taken.
            try (PreparedStatement ps = pgConnection.prepareStatement("select oid from pg_type where typname = ?")) {
                ps.setString(1, "raw");
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        rawOid = rs.getInt(1);
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            dynamicOid = new DynamicOid(rawOid);
        }
        return dynamicOid;
    }

    @Override
    public String getUsbkeypin() {
        return KBProperty.USBKEYPIN.get(props);
    }

    @Override
    public boolean getStandardConformingStrings() {
        return pgConnection.getStandardConformingStrings();
    }

    @Override
    public boolean getStringVarcharFlag() {
        return pgConnection.getStringVarcharFlag();
    }

    @Override
    public PreferQueryMode getPreferQueryMode() {
        // Mapped by constant name, with the same rule as getTransactionState.
        return PreferQueryMode.valueOf(pgConnection.getPreferQueryMode().name());
    }

    @Override
    public boolean binaryTransferSend(int oid) {
        return pgConnection.binaryTransferSend(oid);
    }

    @Override
    public boolean isColumnSanitiserDisabled() {
        return pgConnection.isColumnSanitiserDisabled();
    }

    @Override
    public void addTimerTask(TimerTask timerTask, long milliSeconds) {
        pgConnection.addTimerTask(timerTask, milliSeconds);
    }

    @Override
    public void purgeTimerTasks() {
        pgConnection.purgeTimerTasks();
    }

    // Types and encodings

    @Override
    public synchronized QueryExecutor getQueryExecutor() {
        if (queryExecutor == null) {
            queryExecutor = new QueryExecutor(this);
        }
        return queryExecutor;
    }

    @Override
    public synchronized TypeInfoCache getTypeInfo() {
        if (typeInfoCache == null) {
            typeInfoCache = new TypeInfoCache(this);
        }
        return typeInfoCache;
    }

    @Override
    public synchronized TimestampUtils getTimestampUtils() {
        if (timestampUtils == null) {
            // The first argument is true when the server does not use integer datetimes; the time
            // zone is given as a supplier, so each use reads pgjdbc's time zone at that moment
            // rather than the one at creation.
            timestampUtils = new TimestampUtils(!pgConnection.getQueryExecutor().getIntegerDateTimes(),
                    () -> pgConnection.getQueryExecutor().getTimeZone());
        }
        return timestampUtils;
    }

    @Override
    public synchronized LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() {
        if (fieldMetadataCache == null) {
            // Built on first use with the limits given, 65536 and 5 * 1024 * 1024 = 5242880; keys
            // are a table oid with a column position.
            fieldMetadataCache = new LruCache<>(65536, 5 * 1024 * 1024, false);
        }
        return fieldMetadataCache;
    }

    @Override
    public Encoding getEncoding() {
        // A new Encoding on each call, from the charset named by pgjdbc's encoding;
        // Charset.forName throws if that name is unknown to the JVM.
        return new Encoding(Charset.forName(pgConnection.getEncoding().name()));
    }

    @Override
    public byte[] _encodeString(String str) throws SQLException {
        return pgConnection.encodeString(str);
    }

    @Override
    public String escapeString(String str) throws SQLException {
        return pgConnection.escapeString(str);
    }

    @Override
    public String escapeIdentifier(String identifier) throws SQLException {
        return pgConnection.escapeIdentifier(identifier);
    }

    @Override
    public String escapeLiteral(String literal) throws SQLException {
        return pgConnection.escapeLiteral(literal);
    }

    @Override
    public Object getObject(String type, String value, byte[] byteValue) throws SQLException {
        return pgConnection.getObject(type, value, byteValue);
    }

    @Override
    public void addDataType(String type, String className) {
        pgConnection.addDataType(type, className);
    }

    @Override
    public void addDataType(String type, Class<? extends KBobject> klass) throws SQLException {
        pgConnection.addDataType(type, klass);
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        // Returns pgjdbc's array as it is, not a KbArray.
        return pgConnection.createArrayOf(typeName, elements);
    }

    @Override
    public Array createArrayOf(String typeName, Object elements) throws SQLException {
        return pgConnection.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        // Unlike arrays, structs are this driver's own KbStruct over this connection.
        return new KbStruct(this, typeName, attributes);
    }

    @Override
    public Clob createClob() throws SQLException {
        return pgConnection.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return pgConnection.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return pgConnection.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return pgConnection.createSQLXML();
    }

    // Other APIs of the connection

    @Override
    public KBNotification[] getNotifications() throws SQLException {
        return toNotifications(pgConnection.getNotifications());
    }

    @Override
    public KBNotification[] getNotifications(int timeoutMillis) throws SQLException {
        return toNotifications(pgConnection.getNotifications(timeoutMillis));
    }

    private static KBNotification[] toNotifications(PGNotification[] notifications) {
        // pgjdbc's null is passed on as null and an empty array gives an empty array; otherwise
        // each notification is wrapped one for one, in the same order.
        if (notifications == null) {
            return null;
        }
        KBNotification[] result = new KBNotification[notifications.length];
        for (int i = 0; i < notifications.length; i++) {
            result[i] = new KBNotification(notifications[i]);
        }
        return result;
    }

    @Override
    public Fastpath getFastpathAPI() throws SQLException {
        // A new wrapper over pgConnection on each call; this and the copy, large object and
        // replication getters below cache nothing.
        return new Fastpath(pgConnection);
    }

    @Override
    public CopyManager getCopyAPI() throws SQLException {
        return new CopyManager(pgConnection);
    }

    @Override
    public LargeObjectManager getLargeObjectAPI() throws SQLException {
        return new LargeObjectManager(pgConnection);
    }

    @Override
    public KBReplicationConnection getReplicationAPI() {
        return new KBReplicationConnection(pgConnection.getReplicationAPI());
    }

    @Override
    public ReplicationProtocol getReplicationProtocol() {
        return new ReplicationProtocol(pgConnection.getReplicationProtocol());
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns this for KbConnection or any type it implements; otherwise pgjdbc is asked, so
        // unwrap(PgConnection.class) yields the underlying pgjdbc connection, while KbArray relies
        // on the first branch to get this object.
        if (iface.isAssignableFrom(getClass())) {
            return iface.cast(this);
        }
        return pgConnection.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Checks the same two places as unwrap, in the same order.
        return iface.isAssignableFrom(getClass()) || pgConnection.isWrapperFor(iface);
    }
}
