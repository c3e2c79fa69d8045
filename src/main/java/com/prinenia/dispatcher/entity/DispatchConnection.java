/*
 * Presents one JDBC connection over a cluster: a master link plus numbered slave slots, each
 * holding a live KbConnection or a FakeConnection that records why no link was made. The
 * constructor turns the node, host and slave properties into slots, makes sure the master and
 * every slot has a connection, and with master checking on may promote a slave that reports itself
 * primary. Transactions, savepoints and other driver calls go to the master only; session settings
 * are cached here, pushed to the master and live slaves, and replayed onto rebuilt slaves. Many
 * master calls that fail and leave the master closed close every held link before rethrowing.
 */
package com.prinenia.dispatcher.entity;

import com.prinenia.Driver;
import com.prinenia.KBNotification;
import com.prinenia.KBProperty;
import com.prinenia.available.entity.AvailableArray;
import com.prinenia.available.entity.AvailableBlob;
import com.prinenia.available.entity.AvailableClob;
import com.prinenia.available.entity.AvailableDatabaseMetaData;
import com.prinenia.available.entity.AvailableNClob;
import com.prinenia.copy.CopyManager;
import com.prinenia.core.BaseConnection;
import com.prinenia.core.CachedQuery;
import com.prinenia.core.Encoding;
import com.prinenia.core.QueryExecutor;
import com.prinenia.core.ReplicationProtocol;
import com.prinenia.core.TransactionState;
import com.prinenia.core.TypeInfo;
import com.prinenia.core.Version;
import com.prinenia.dispatcher.core.ConnectionMangerV2;
import com.prinenia.dispatcher.executor.DispatchCallableStatementV2;
import com.prinenia.dispatcher.executor.DispatchPreparedStatementV2;
import com.prinenia.dispatcher.executor.DispatchStatementV2;
import com.prinenia.fastpath.Fastpath;
import com.prinenia.jdbc.AutoSave;
import com.prinenia.jdbc.DynamicOid;
import com.prinenia.jdbc.FieldMetadata;
import com.prinenia.jdbc.KSQLSavepoint;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.jdbc.PreferQueryMode;
import com.prinenia.jdbc.TimestampUtils;
import com.prinenia.largeobject.LargeObjectManager;
import com.prinenia.replication.KBReplicationConnection;
import com.prinenia.util.GT;
import com.prinenia.util.KBLOGGER;
import com.prinenia.util.KBobject;
import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;
import com.prinenia.util.LruCache;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Every method that is not about cluster layout either delegates to mainConn, often after a cast
 * to KbConnection, or also copies a setting to each slave that is not a FakeConnection; slave
 * failures in that copying are mostly ignored so one bad slave does not fail the caller.
 */
public class DispatchConnection  implements BaseConnection{
    /**
     * Created lazily by isValid on first use and then reused; it is a dispatch prepared statement
     * over an empty SQL string, so validation runs through this dispatcher's own statement path.
     */
    private PreparedStatement checkConnectionQuery;
    /**
     * Does this connection represent a replication connection?
     */
    private final boolean replicationConnection;
    private int transStatus;
    public ConnectionMangerV2 pCMV2;
    /**
     * Index of the slave slot this connection sticks to when the stable-slave option or
     * load-balance strategy 2 is configured; -1 stands for the master when there are no slaves. It
     * stays 0 when neither option is set.
     */
    public int stable_slave_key;
    /**
     * The current master link, which may be a live KbConnection or a FakeConnection;
     * CheckClusteInfo can swap it with a slave, and setMasterConnection can replace it.
     */
    private Connection mainConn;
    @Override
    public String getUsbkeypin(){
        return ((KbConnection)mainConn).getUsbkeypin();
    }

    /**
     * Read from the MASTER_CHECK property. When on, a failed master connect yields a
     * FakeConnection instead of an exception, so CheckClusteInfo still gets the chance to look for
     * a promoted slave.
     */
    boolean bmaster_check = false;

    public int retrytimes = 0;
    public int retryinterval = 0;

    /**
     * Last master connect error, kept so the FakeConnection put in the master's place carries it
     * into the failure report that CheckClusteInfo builds.
     */
    SQLException master_error = null;

    /**
     * Set through setLastSqlType and cleared to null at commit, rollback, an autocommit change and
     * reconnect.
     */
    private String lastSqlType;
    public String passward;
    public String dbName;

    public String getLastSqlType() {
        return lastSqlType;
    }

    public void setLastSqlType(String lastSqlType) {
        this.lastSqlType = lastSqlType;
    }

    /**
     * Returns the cached master while it is open; otherwise resolves the first configured host to
     * a node name and either builds a FakeConnection or opens a fresh KbConnection. Every path
     * that returns stores its result in mainConn first, so the delegating methods below use
     * whatever this produced.
     */
    public Connection getMainConn() throws  SQLException
    {
        if(mainConn!=null && !mainConn.isClosed())
        {
            return mainConn;
        }

        // Only the first host spec is used even when several are configured; its host and port
        // also form the key looked up in pCMV2.nodeMap.
        String _hostip = Driver._hostSpecs(m_pros)[0].getHost();
        int _hostport = Driver._hostSpecs(m_pros)[0].getPort();

        // The node counts as online when it equals master_online_ip or appears in slave_online_ip
        // followed by a comma; when the isMonitor property is set this test is skipped entirely
        // and a real connect is always attempted.
        String node = pCMV2.nodeMap.get(_hostip + ":" + _hostport);

        //判断master节点是否存活或者是否属于这个集群，直接返回FakeConnection
        if(m_pros.getProperty("isMonitor") == null && (!(pCMV2.master_online_ip.equals(node)) && !pCMV2.slave_online_ip.contains(node+","))){
            String debugmsg = String.format("Create Fake Master _connection for : {%s} ", node);
            if(KBLOGGER.isLoggable(Level.INFO))
            {
                KBLOGGER.log(Level.INFO , debugmsg);
            }
            // The placeholder is keyed master_key and carries a 'not online' error, so the caller
            // receives a connection object rather than an exception here.
            mainConn = new FakeConnection("master_key",_hostip,_hostport);
            ((FakeConnection)mainConn).addSqlException(new SQLException("The node is not online."));
            return mainConn;
        }


        boolean b_connect = true;
        KbConnection _con= null;
        try{
            _con= new KbConnection(Driver._hostSpecs(m_pros),Driver.user(m_pros),Driver.database(m_pros),m_pros,url,pCMV2._connVersion.get(node),pCMV2);
        }catch (SQLException e){

            String debugmsg = String.format("Create Master _connection for : {%s} Exception: {%s}", node,e.getMessage());

            if(KBLOGGER.isLoggable(Level.SEVERE))
            {
                KBLOGGER.log(Level.SEVERE , debugmsg);
                KBLOGGER.log(Level.SEVERE , e);
            }

            // Without master checking the connect failure is rethrown wrapped in a new
            // SQLException; with it, the error is kept and a placeholder master is returned so
            // startup can go on to the cluster check.
            if(!bmaster_check)
            {
                throw  new  SQLException(e);
            }
            master_error = e;
            b_connect =false;
        }
        if(!b_connect)
        {
            //使用FakeConnection代理
            mainConn = new FakeConnection("master_key",_hostip,_hostport);
            if(master_error!=null )
            {
                ((FakeConnection)mainConn).addSqlException(master_error);
            }
            return mainConn;
        }
        // Linking the new connection back to this dispatcher and marking it non-slave matches what
        // setMasterConnection does for a promoted slave.
        _con.setDispatchConn(this);
        _con.setIsSlave(false);
        mainConn = _con;
        return mainConn;
    }

    /**
     * Connection properties; replaced as a whole by CheckClusteInfo after a master switch and by
     * setConnectionProperties, and used as the defaults of each slave's own properties.
     */
    public Properties  m_pros = new Properties();
    public String url;
    /**
     * Slot key (slave0, slave1, ...) to the link for that slot, either a live KbConnection or a
     * FakeConnection; entries are created lazily by getSlaveConnection and replaced rather than
     * removed by the methods here.
     */
    private Map<String, Connection> slaveConnMap = new HashMap<String, Connection>();
    /**
     * Slot key to a map with ADDRESS and PORT entries, each a comma-separated list when several
     * slave addresses share one node name.
     */
    public Map<String, Map<String, String>> slaveConnInfo = new HashMap<String, Map<String, String>>();
    public static String   SLAVE = "slave";
    /**
     * Number of slave slots built by initSlavesInfo; slot keys run from slave0 to
     * slave(slaveCount-1).
     */
    public int slaveCount;
    public List<String> whiteList = null;
    public List<String> blackList = null;
    public List<String> masterFunctionList = null;
    public List<String> allSendFunctionList = null;
    public List<String> tempTables = null;
    public String  masterKeyword = null;

    /**
     * Cached autocommit flag; getAutoCommit answers from here rather than from the master, and
     * resetConnInfo replays it only when it is false.
     */
    protected volatile boolean _autoCommit = true;
    /**
     * Set through setHasUpdate and cleared at commit, rollback, autocommit change and reconnect;
     * volatile so a change made on one thread is seen by others.
     */
    protected volatile boolean hasUpdate = false;

    /**
     * These cached session settings start at the values that resetConnInfo treats as defaults;
     * only a setting that differs from its starting value is replayed onto rebuilt links.
     */
    private int resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
    private boolean readOnly = false;
    private AutoSave autoSave;
    private int fetchSize;
    private int level = Connection.TRANSACTION_NONE;
    protected Map<String,Class<?>> typemap;
    private Properties _clientInfo;
    private boolean flushCacheOnDeallocate = true;
    private int threshold = 5;
    private String schema;
    private Executor exec;
    private int networkTimeout;
    private boolean hasSetNetworkTimeout;
    /**
     * Per-connection counter seeded from the manager's shared counter, so connections made one
     * after another start on different values; it drives the choice of stable_slave_key.
     */
    public AtomicInteger lastSlaveID = new AtomicInteger(0);
    /**
     * Cluster key plus the load-rate setting, or null when the cluster key could not be built.
     */
    public String countUrl;

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * Order matters: the function lists and slave slots must exist before the stable slave index
     * is chosen and before getAllSlaveConn walks slaveCount slots, and the master must be in place
     * before CheckClusteInfo compares it with the slaves. The master connection passed in is kept
     * as is while it remains open.
     */
    public DispatchConnection(KbConnection mainConnection,String  password,String dbName,Properties props,ConnectionMangerV2 cCMV2) throws SQLException {
        pCMV2 = cCMV2;
        mainConn = mainConnection;
        passward = password;
        this.dbName = dbName;
        m_pros = props;
        bmaster_check = KBProperty.MASTER_CHECK.getBoolean(props);
        // Draws the next value of the manager's shared counter; with the manager at 4, this
        // connection starts at 4 and the manager moves to 5.
        lastSlaveID.set(pCMV2.lastSlaveID.getAndIncrement());
        retrytimes = KBProperty.RETRYTIMES.getIntNoCheck(props);
        retryinterval = KBProperty.RETRYINTERVAL.getIntNoCheck(props);
        // Each list is null when its property is absent; otherwise entries are split on semicolons
        // and lowercased outside double quotes by initFunctionList.
        whiteList = initFunctionList(KBProperty.WHITELIST.get(props));
        blackList = initFunctionList(KBProperty.BLACKLIST.get(props));
        masterFunctionList = initFunctionList(KBProperty.MASTERFUNCTIONLIST.get(props));
        tempTables = initFunctionList(KBProperty.TEMPTABLE.get(props));
        masterKeyword = KBProperty.MASTER_KEYWORD.get(props);
        allSendFunctionList = initFunctionList(KBProperty.ALL_SEND_FUNCTION_LIST.get(props));
        initSlavesInfo(m_pros);
        if((KBProperty.STABLE_SLAVE.getBoolean(m_pros)) ||
                (KBProperty.LOADBALANCE_STRATEGY.getInt(m_pros) == 2))
        {
            if(slaveCount>0)
            {
                // With the counter at 4 and 3 slots, 4 % 3 gives slot 1 and the counter moves to
                // 5. After the counter wraps past Integer.MAX_VALUE the remainder turns negative,
                // and Math.abs brings it back into 0 to slaveCount-1.
                stable_slave_key = Math.abs(lastSlaveID.getAndIncrement() % slaveCount);
            }else {
                //设置为主机
                stable_slave_key = -1;
            }
        }
        url = getUrl();
        countUrl = getCountUrl();

        // May replace mainConn with a FakeConnection if the master node is offline or, with master
        // checking on, unreachable.
        getMasterConnection();
        getAllSlaveConn();
        // Only with master checking can a non-primary master be swapped for a slave; if no primary
        // is found, everything is closed and an exception is thrown, so construction fails.
        if(bmaster_check){
            CheckClusteInfo(props);
        }

        // Set last, after all links exist; isValid uses it to choose between a replication command
        // and an empty query.
        replicationConnection = KBProperty.REPLICATION.get(m_pros) != null;
    }

    /**
     * Splits a semicolon list and lowercases every part outside double quotes, keeping quoted text
     * as written and dropping the quotes themselves. For Foo;"Bar"Baz the result is [foo, Barbaz].
     * Null input gives null, and String.split drops trailing empty parts, so a;b; yields two
     * entries.
     */
    public List<String> initFunctionList(String function){
        if(function != null){
            List<String> functions = new ArrayList<String>();
            String[] funs = function.split(";");
            for(String fun : funs){
                int start = 0;
                int _index = fun.indexOf("\"", start);
                StringBuilder str = new StringBuilder();
                boolean _flag = false;
                // Each quote toggles _flag: text before an odd-numbered quote is lowercased, text
                // before an even-numbered quote is kept as written.
                while(_index != -1){
                    if(!_flag){
                        str.append(fun.substring(start, _index).toLowerCase());
                    }else{
                        str.append(fun.substring(start, _index));
                    }
                    _flag = !_flag;
                    start = _index + 1;
                    _index = fun.indexOf("\"", start);
                }
                // The tail after the last quote is always lowercased, so after an unmatched quote,
                // as in a"Bc, the rest becomes bc and the entry is abc.
                str.append(fun.substring(start,fun.length()).toLowerCase());
                functions.add(str.toString());
            }
            return functions;
        }else{
            return null;
        }
    }
    /**
     * Builds slaveConnInfo from NODE_LIST, KB_HOST, KB_PORT, SLAVE_ADD and SLAVE_PORT. The node
     * list names the owner of every host and then every slave address, in that order; the leading
     * entries matching the hosts are skipped and slave addresses are grouped by node name. A null
     * or empty node list, or mismatched counts, raise KSQLException with INVALID_PARAMETER_VALUE.
     */
    public void initSlavesInfo(Properties pros) throws KSQLException {

        Map<String, Map<String, String>> nodeToSlaveIPMap = new HashMap<String, Map<String, String>>();
        String nodeList = KBProperty.NODE_LIST.get(pros);

        if(nodeList != null && !nodeList.isEmpty()){
            String[] nodes  = nodeList.split(",");
            String[] _hosts = KBProperty.KB_HOST.get(pros).split(",");
            String[]  ports = KBProperty.KB_PORT.get(pros).split(",");
            String slaveList = KBProperty.SLAVE_ADD.get(pros);
            String slavePortList = KBProperty.SLAVE_PORT.get(pros);
            // Missing or empty slave lists become empty arrays, so a cluster without slaves passes
            // the count checks when NODE_LIST has exactly one entry per host.
            String[] slaves = (slaveList != null && !slaveList.isEmpty()) ?  slaveList.split(",") :new String[]{};
            String[] slavePorts = (slavePortList != null && !slavePortList.isEmpty()) ? slavePortList.split(",") : new String[]{};
            if(slaves.length != slavePorts.length){
                throw new KSQLException("The number of standby machines does not match the number of ports.", KSQLState.INVALID_PARAMETER_VALUE);
            }
            // Example: NODE_LIST n1,n2,n2 with one host and slaves s1,s2 passes, since 1 + 2 = 3.
            if(!(slaves.length + _hosts.length == nodes.length)){
                throw new KSQLException("The number of _hosts does not match the number of nodes.", KSQLState.INVALID_PARAMETER_VALUE);
            }

            // Continuing the example, nodes[1] and nodes[2] are both n2, so n2 gets ADDRESS s1,s2
            // and PORT with the two matching ports, and only one slave slot results.
            for(int i = _hosts.length; i < nodes.length; i++){
                Map<String, String> info;
                info = nodeToSlaveIPMap.get(nodes[i]);
                if(info == null){
                    info = new HashMap<String, String>();
                    info.put("ADDRESS", slaves[i - _hosts.length]);
                    info.put("PORT", slavePorts[i -  _hosts.length]);
                }else{
                    info.put("ADDRESS", info.get("ADDRESS") + "," + slaves[i -  _hosts.length]);
                    info.put("PORT", info.get("PORT") + "," + slavePorts[i -  _hosts.length]);
                }
                nodeToSlaveIPMap.put(nodes[i], info);
            }

            // Earlier slots are dropped before renumbering. Keys slave0, slave1, ... follow the
            // HashMap's iteration order of node names, which is not their order in NODE_LIST.
            slaveConnInfo.clear();
            int  _index = 0;
            for(String _key : nodeToSlaveIPMap.keySet()){
                String _slave = "slave" + _index;
                slaveConnInfo.put(_slave, nodeToSlaveIPMap.get(_key));
                _index++;
            }
            // Counts distinct node names, not slave addresses.
            slaveCount = _index;
        }else{
            throw new  KSQLException("The nodeList cannot be empty.", KSQLState.INVALID_PARAMETER_VALUE);
        }
    }

    /**
     * Opens the link for one slot and stores it in slaveConnMap. A node not reported online, or a
     * connect failure, yields a FakeConnection stored in the slot with the reason attached, so a
     * refused connect reaches the caller through the returned object rather than as an exception.
     */
    public Connection createSlaveConnection(String _key) throws SQLException
    {
        Map<String, String> infoMap = slaveConnInfo.get(_key);
        // With several addresses on one node the ADDRESS and PORT lists are joined as they are,
        // giving s1,s2:p1,p2 in this URL; the HOST and PORT properties set below carry the same
        // lists.
        String url = "jdbc:kingbase8://" + infoMap.get("ADDRESS") + ":" + infoMap.get("PORT") + "/" + dbName;
        KBLOGGER.log(Level.SEVERE , "createSlaveConnection _key "+_key+ " "+url);
        // The node is looked up by the first address and first port only, matching the host:port
        // keys of pCMV2.nodeMap.
        String _host = infoMap.get("ADDRESS").split(",")[0] + ":" + infoMap.get("PORT").split(",")[0];

        // The test below mirrors the master's: online when equal to master_online_ip or listed in
        // slave_online_ip with a trailing comma, skipped when isMonitor is set; a slave node that
        // has become master still counts as online.
        String node = pCMV2.nodeMap.get(_host);

        //增加设定的节点在监控中被判定为宕机，则直接返回FakeConnection
        if(m_pros.getProperty("isMonitor") == null &&(!pCMV2.slave_online_ip.contains(node+",") && !pCMV2.master_online_ip.equals(node))){
            String debugmsg = String.format("Create Fake Slave _connection for : {_key:%s %s} ",_key,node);
            if(KBLOGGER.isLoggable(Level.INFO))
            {
                KBLOGGER.log(Level.INFO , debugmsg);
            }

            FakeConnection tagConn = setSlaveToFakebyKey(_key);
            tagConn.addSqlException(new SQLException("The node is not online."));
            return tagConn;
        }

        try{
            Connection _conn;
            // Properties built with m_pros as defaults, so the slave inherits every master setting
            // while its own HOST and PORT override the master's.
            Properties slave_pros = new Properties(m_pros);
            slave_pros.setProperty("HOST",infoMap.get("ADDRESS"));
            slave_pros.setProperty("PORT",infoMap.get("PORT"));
            _conn = new KbConnection(Driver._hostSpecs(slave_pros),Driver.user(slave_pros),Driver.database(slave_pros),slave_pros,url,pCMV2._connVersion.get(node),pCMV2);
            ((KbConnection)_conn).setDispatchConn(this);
            ((KbConnection)_conn).setMasterConnection(mainConn);
            ((KbConnection)_conn).setIsSlave(true);
            // Stored before returning so later getSlaveConnection calls reuse this link instead of
            // connecting again.
            slaveConnMap.put(_key, _conn);
            if(KBLOGGER.isLoggable(Level.INFO))
            {
                KBLOGGER.log(Level.INFO , "create SlaveConnection success (session={0} url={1})",this,url);
            }
            return _conn;

        }catch (SQLException e){
            String debugmsg = String.format("Create Slave _connection for : {_key:%s %s} Exception: {%s}",_key,node,e.getMessage());
            if(KBLOGGER.isLoggable(Level.SEVERE))
            {
                KBLOGGER.log(Level.SEVERE , debugmsg);
                KBLOGGER.log(Level.SEVERE , e);
            }
            // The failed slot becomes a FakeConnection carrying the connect error, which
            // CheckClusteInfo later prints in its failure report.
            FakeConnection tagConn = setSlaveToFakebyKey(_key);
            tagConn.addSqlException(e);
            return  tagConn;
        }
    }

    /**
     * Replaces a slot with a FakeConnection built from the slot's first address and port, closing
     * any open link that was there with close errors ignored. The placeholder is returned so the
     * caller can attach the cause.
     */
    public FakeConnection setSlaveToFakebyKey(String _key) throws SQLException{

        Map<String, String> infoMap = slaveConnInfo.get(_key);
        //使用FakeConnection代理
        String debugmsg = String.format("set Slave _connection to Fake state for : {_key:%s %s} ",_key, infoMap.get("ADDRESS") + ":" + infoMap.get("PORT"));
        if (KBLOGGER.isLoggable(Level.SEVERE)) {
            KBLOGGER.log(Level.SEVERE, debugmsg);
        }
        // Integer.valueOf needs the first PORT entry to be a decimal number, otherwise
        // NumberFormatException is thrown before the slot is changed.
        FakeConnection tagConn = new FakeConnection(_key, infoMap.get("ADDRESS").split(",")[0], Integer.valueOf(infoMap.get("PORT").split(",")[0]));
        if (slaveConnMap.containsKey(_key)){
            try{
                Connection  _conn = slaveConnMap.get(_key);
                if (_conn != null && !_conn.isClosed()) _conn.close();
            } catch (SQLException e){
            }
        }
        slaveConnMap.put(_key, tagConn);
        return tagConn;
    }
    /**
     * Returns the link for a slot, creating it on first use and rebuilding it when the entry is
     * null, a closed live link, or a FakeConnection whose status flag says its node is back. A
     * null key means the master. Only the rebuild path replays cached session settings through
     * resetConnInfo; a first creation does not.
     */
    public Connection getSlaveConnection(String _key) throws SQLException{
        KBLOGGER.log(Level.INFO , "getSlaveConnection _key:"+_key);
        if(_key == null){
            return mainConn;
        }
        Connection  _conn = null;
        if(!slaveConnMap.containsKey(_key)){
            _conn = createSlaveConnection(_key);
        }
        else{
            // A FakeConnection is never rebuilt by the closed test; only its status flag, raised
            // by checkslavestatus, triggers a new attempt.
            _conn = slaveConnMap.get(_key);
            //如果_key在Map中存在，那么要标记是否为Fake状态，如果为Fake状态，则判断是否存活了，如果存活了就重新建立。

            if(_conn == null ||
                    (_conn.isClosed() && !(_conn instanceof FakeConnection)) ||
                    (_conn instanceof FakeConnection && (((FakeConnection) _conn).getSlaveStatus())))
            {
                if(KBLOGGER.isLoggable(Level.INFO)){
                    String debugmsg;
                    if(_conn instanceof FakeConnection){
                        String node = pCMV2.nodeMap.get(((FakeConnection)_conn).getSlaveIP() + ":" + ((FakeConnection)_conn).getSlavePort());
                        debugmsg = String.format("getSlaveConnection recreate fake slave _connection for : {%s}", node);
                    }else{
                        if(_conn != null){
                            debugmsg = String.format("getSlaveConnection recreate KbConnection slave _connection for : {%s}", ((KbConnection) _conn).getURL());
                        }else{
                            debugmsg = String.format("getSlaveConnection recreate null slave _connection");
                        }
                    }
                    KBLOGGER.log(Level.INFO , debugmsg);
                }
                // The rebuild may again produce a FakeConnection; resetConnInfo leaves anything
                // that is not a KbConnection untouched.
                _conn = createSlaveConnection(_key);
                resetConnInfo(_conn);
            }
        }
        return _conn;
    }

    /**
     * Walks slots slave0 to slave(slaveCount-1) through getSlaveConnection, so it also creates or
     * rebuilds links; the list is in slot order and may hold FakeConnection entries, which callers
     * filter out.
     */
    public List<Connection> getAllSlaveConn() throws SQLException {
        KBLOGGER.log(Level.INFO , "getAllSlaveConn slaveCount:" + slaveCount + "\n");
        List<Connection> _conns = new ArrayList<Connection>();
        for(int i = 0 ; i < slaveCount; i++){
            String _key = SLAVE + i;
            _conns.add(getSlaveConnection(_key));
        }
        return _conns;
    }

    /**
     * Describes the master side with the raw KB_HOST and KB_PORT lists, with the load-rate setting
     * appended as a query parameter.
     */
    protected String getUrl()
    {
        return "jdbc:kingbase8://" + KBProperty.KB_HOST.get(m_pros) + ":" + KBProperty.KB_PORT.get(m_pros) + "/" + dbName+ "?_hostLoadRate=" + KBProperty.HOSTLOADRATE.get(m_pros);
    }

    /**
     * A failure building the cluster key is printed and null is returned, which countUrl then
     * holds.
     */
    protected String getCountUrl()
    {
        String url = null;
        try {
            url = ConnectionMangerV2.getClusterKey(m_pros) + " hostLoadRate="+KBProperty.HOSTLOADRATE.get(m_pros);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return url;
    }



    /**
     * Closes the master and then every slot, FakeConnection entries included; each close has its
     * own try, so a failure is logged and the rest still close. No error reaches the caller.
     */
    @Override
    public void close() throws SQLException {
        try{
            KBLOGGER.log(Level.INFO , "dispatch main close()");
            mainConn.close();
        }catch (SQLException e){
            if(KBLOGGER.isLoggable(Level.SEVERE))
            {
                KBLOGGER.log(Level.SEVERE , "mainConn close Exception (Exception={0})" ,e.getMessage());
                KBLOGGER.log(Level.SEVERE , e);
            }
        }
        Iterator<Connection> it= slaveConnMap.values().iterator();
        while(it.hasNext())
        {
            try{
                KBLOGGER.log(Level.INFO , "dispatch slave close()");
                Connection _con = it.next();
                _con.close();
            }catch (SQLException e)
            {
                KBLOGGER.log(Level.SEVERE , "slaveConnMap close Exception (Exception={0})" ,e.getMessage());
                KBLOGGER.log(Level.SEVERE , e);
            }
        }
    }
    /**
     * Health pass over every slot. A FakeConnection whose node is online again is flagged for
     * rebuild, which the next getSlaveConnection performs. A live link that fails a 5-second
     * isValid check, or throws during it, is replaced by a FakeConnection with its flag down, so
     * it stays out until a later pass sees its node online.
     */
    public void checkslavestatus() throws SQLException {
        for(int i = 0 ; i < slaveCount; i++) {
            String _key = SLAVE + i;
            // getSlaveConnection may itself rebuild the slot before it is checked here.
            Connection _con = getSlaveConnection(_key);
            //Fake连接所在节点重新上线时，标记为可重建
            if(_con instanceof FakeConnection){
                // The node is found from the placeholder's stored address and port, and the same
                // online test as in createSlaveConnection is applied.
                String node = pCMV2.nodeMap.get(((FakeConnection) _con).getSlaveIP() + ":" + ((FakeConnection) _con).getSlavePort());
                if(pCMV2.slave_online_ip.contains(node+",") || pCMV2.master_online_ip.equals(node)) {
                    if(KBLOGGER.isLoggable(Level.INFO)){
                        String debugmsg = String.format("checkslavestatus recreate slave _connection for : {%s}", ((FakeConnection) _con).getSlaveIP());
                        KBLOGGER.log(Level.INFO , debugmsg);
                    }
                    ((FakeConnection)_con).setSlaveStatus(true);
                }
            }else {
                try {
                    // The timeout is in seconds, so each live slave can hold this pass for up to 5
                    // seconds.
                    if(!_con.isValid(5))
                    {
                        _con.close();
                        KBLOGGER.log(Level.INFO ,"checkslavestatus: find _connect on "+((KbConnection)_con).getHostIp()+" is invalid  need re_connect\n");
                        FakeConnection tagConn = new FakeConnection(_key, ((KbConnection) _con).getHostIp(), ((KbConnection) _con).getHostPort());
                        slaveConnMap.put(_key, tagConn);
                        tagConn.setSlaveStatus(false);
                    }
                }catch (SQLException e){
                    KBLOGGER.log(Level.INFO , "checkslavestatus Exception: " +e.getMessage()+" find _connect on "+((KbConnection)_con).getHostIp()+" is invalid  need re_connect\n");
                    // An exception from isValid or close is treated the same way as a failed
                    // check.
                    FakeConnection tagConn = new FakeConnection(_key, ((KbConnection) _con).getHostIp(), ((KbConnection) _con).getHostPort());
                    slaveConnMap.put(_key, tagConn);
                    tagConn.setSlaveStatus(false);
                }
            }
        }
    }
    //check slave is alive in cluster,if alive return true,else return false
    public boolean  checkslaveisup(String slaveip) throws SQLException
    {
        boolean bres = false;
        Connection _conn = mainConn;
        // Single quotes in the address are doubled before it goes into the literal, so a'b becomes
        // 'a''b'; a null address is formatted as the text null.
        String _sql = String.format("select CLIENT_ADDR from pg_stat_replication where CLIENT_ADDR = '%s' ",
                slaveip == null ? null : slaveip.replace("'", "''"));
        Statement stcheck = null;
        ResultSet resultSet = null;
        try {
            // Only a live, open master can answer; a null, FakeConnection or closed master gives
            // false, as does any query error, which is logged.
            if(_conn == null || _conn instanceof FakeConnection){
                return  false;
            }
            if (_conn.isClosed()) {
                return  false;
            }
            stcheck = _conn.createStatement();
            resultSet = stcheck.executeQuery(_sql);
            // Any returned row means the replication view lists this client address.
            bres = resultSet.next();
            KBLOGGER.log(Level.INFO , "checkslaveisup: "+_sql+" slaveip: "+slaveip+" status: "+bres);
        } catch (SQLException e) {
            KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}", e.getMessage());
            KBLOGGER.log(Level.SEVERE, e);
        }finally {
            try {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }catch (SQLException ei) {
                    KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}", ei.getMessage());
                    KBLOGGER.log(Level.SEVERE, ei);
                }
                if (stcheck != null) {
                    stcheck.close();
                }
            } catch (SQLException e) {
                KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}", e.getMessage());
                KBLOGGER.log(Level.SEVERE, e);
            }
        }
        return bres;
    }

    /**
     * Same effect as close() with different log text; the delegating methods call it when a master
     * call fails and the master is then found closed.
     */
    public void CloseConnectCluter() throws SQLException {
        try{
            KBLOGGER.log(Level.INFO,"CloseConnectCluter dispatch main close()");
            mainConn.close();
        }catch (SQLException e)
        {
            KBLOGGER.log(Level.SEVERE, "mainConn close Exception (Exception={0})" ,e.getMessage());
            KBLOGGER.log(Level.SEVERE, e);
        }
        Iterator<Connection> it= slaveConnMap.values().iterator();
        while(it.hasNext())
        {
            try{
                KBLOGGER.log(Level.INFO,"CloseConnectCluter dispatch slave close()");
                Connection _con = it.next();
                _con.close();
            }catch (SQLException e)
            {
                KBLOGGER.log(Level.SEVERE, "slaveConnMap close Exception (Exception={0})" ,e.getMessage());
                KBLOGGER.log(Level.SEVERE, e);
            }
        }
    }
    /**
     * The order matters: the manager checks the nodes again, checkslavestatus marks Fakes as
     * recoverable before getAllSlaveConn rebuilds them.
     */
    public void ReConnectCluter() throws  SQLException{
        pCMV2.checkNodes();
        getMasterConnection();
        checkslavestatus();
        getAllSlaveConn();
        // Clears the same two values that commit and rollback clear.
        setHasUpdate(false);
        setLastSqlType(null);
    }
    /**
     * Master first, then each live slave with slave errors swallowed and FakeConnection entries
     * skipped. getAllSlaveConn here may open or rebuild slave links as a side effect.
     */
    @Override
    public void clearWarnings() throws SQLException {
        KBLOGGER.log(Level.INFO , "clearWarnings");
        ((KbConnection)mainConn).clearWarnings();
        List<Connection> _conns = getAllSlaveConn();
        for(Connection _connection : _conns){
            //跳过FakeConnection
            if(!(_connection instanceof FakeConnection)){
                try{
                    _connection.clearWarnings();
                }catch (SQLException e){
                }
            }
        }
    }

    /**
     * Only the master commits; slave links are not touched. hasUpdate and lastSqlType are cleared
     * only after a successful commit.
     */
    @Override
    public void commit() throws SQLException {
        KBLOGGER.log(Level.INFO , " commit");
        try{
            mainConn.commit();
        }catch (SQLException e)
        {
            // A failure that has closed the master closes every slave too, then the original error
            // is rethrown; a failure with the master still open simply propagates.
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
        setHasUpdate(false);
        setLastSqlType(null);
    }

    /**
     * Answers from the flag cached by setAutoCommit, without asking the master.
     */
    @Override
    public boolean getAutoCommit() throws SQLException {
        KBLOGGER.log(Level.INFO , " getAutoCommit");
        return _autoCommit;
    }

    @Override
    public String getCatalog() throws SQLException {
        KBLOGGER.log(Level.INFO , " getCatalog");
        return mainConn.getCatalog();
    }

    @Override
    public int getHoldability() throws SQLException {
        KBLOGGER.log(Level.INFO , " getHoldability");
        return mainConn.getHoldability();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        KBLOGGER.log(Level.INFO , " getMetaData");
        // The wrapper flag is read from the manager's properties, not from m_pros; when set, the
        // master's metadata is wrapped together with this dispatcher.
        if (KBProperty.USE_DISPATCH_WRAPPER.getBoolean(pCMV2.pros)){
            DatabaseMetaData databaseMetaData = mainConn.getMetaData();
            return new AvailableDatabaseMetaData(databaseMetaData, this);
        }else {
            return mainConn.getMetaData();
        }

    }

    /**
     * Reports the master's level, not the cached one.
     */
    @Override
    public int getTransactionIsolation() throws SQLException {
        KBLOGGER.log(Level.INFO , "  getTransactionIsolation");
        try{
            return mainConn.getTransactionIsolation();
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        KBLOGGER.log(Level.INFO , " getTypeMap");
        return mainConn.getTypeMap();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        KBLOGGER.log(Level.INFO , " getWarnings");
        return mainConn.getWarnings();
    }

    /**
     * The dispatcher counts as closed exactly when the master link is; slave state plays no part.
     */
    @Override
    public boolean isClosed() throws SQLException {
        KBLOGGER.log(Level.INFO , " isClosed");
        return mainConn.isClosed();
    }

    /**
     * Reports the master's state; the cached readOnly field is used only for replay.
     */
    @Override
    public boolean isReadOnly() throws SQLException {
        KBLOGGER.log(Level.INFO , " isReadOnly");
        return mainConn.isReadOnly();
    }

    @Override
    public String nativeSQL(String _sql) throws SQLException {
        KBLOGGER.log(Level.INFO , " nativeSQL");
        return mainConn.nativeSQL(_sql);
    }

    /**
     * Every createStatement, prepareCall and prepareStatement overload hands this dispatcher and
     * its arguments to a dispatch wrapper and does no connection work itself.
     */
    @Override
    public Statement createStatement() throws SQLException {
        KBLOGGER.log(Level.INFO , " createStatement");
        return new DispatchStatementV2(this);
    }

    @Override
    public Statement createStatement(int _resultSetType, int _resultSetConcurrency) throws SQLException {
        KBLOGGER.log(Level.INFO , " createStatement _resultSetType: "+_resultSetType+ "; _resultSetConcurrency: " + _resultSetConcurrency );
        return new DispatchStatementV2(this,_resultSetType,_resultSetConcurrency);
    }

    @Override
    public Statement createStatement(int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability)
            throws SQLException {

        KBLOGGER.log(Level.INFO , " createStatement _resultSetType: "+_resultSetType+ " _resultSetConcurrency: " + _resultSetConcurrency + "; _resultSetHoldability: "+_resultSetHoldability);
        return new DispatchStatementV2(this,_resultSetType,_resultSetConcurrency,_resultSetHoldability);
    }

    @Override
    public CallableStatement prepareCall(String _sql) throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareCall _sql: "+_sql);
        return new DispatchCallableStatementV2(this, _sql);
    }

    @Override
    public CallableStatement prepareCall(String _sql, int _resultSetType, int _resultSetConcurrency) throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareCall _sql: "+_sql+"; _resultSetType: "+_resultSetType+"; _resultSetConcurrency: " + _resultSetConcurrency);
        return new DispatchCallableStatementV2(this, _sql,_resultSetType,_resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String _sql, int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability)
            throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareCall _sql: "+_sql+"; _resultSetType: "+_resultSetType+"; _resultSetConcurrency: " + _resultSetConcurrency+ "; _resultSetHoldability: "+_resultSetHoldability);
        return new DispatchCallableStatementV2(this, _sql,_resultSetType,_resultSetConcurrency,_resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql) throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareStatement");
        return new DispatchPreparedStatementV2(this, _sql);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, int autoGeneratedKeys) throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareStatement _sql: "+_sql+"; autoGeneratedKeys: "+autoGeneratedKeys);
        return new DispatchPreparedStatementV2(this, _sql,autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, int[] _columnIndexes) throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareStatement _sql: "+_sql+"; _columnIndexes: "+_columnIndexes);
        return new DispatchPreparedStatementV2(this, _sql,_columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, String[] _columnNames) throws SQLException {
        KBLOGGER.log(Level.INFO , " prepareStatement _sql: "+_sql+"; _columnNames: "+_columnNames);
        return new DispatchPreparedStatementV2(this, _sql,_columnNames);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, int _resultSetType, int _resultSetConcurrency)
            throws SQLException {

        KBLOGGER.log(Level.INFO , " prepareStatement _sql: "+_sql+"; _resultSetType: "+_resultSetType+"; _resultSetConcurrency： "+_resultSetConcurrency);
        return new DispatchPreparedStatementV2(this, _sql,_resultSetType,_resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String _sql, int _resultSetType, int _resultSetConcurrency, int _resultSetHoldability)
            throws SQLException {

        KBLOGGER.log(Level.INFO , " prepareStatement _sql: "+_sql+"; _resultSetType: "+_resultSetType+"; _resultSetConcurrency： "+_resultSetConcurrency+"; _resultSetHoldability: "+_resultSetHoldability);
        return new DispatchPreparedStatementV2(this, _sql,_resultSetType,_resultSetConcurrency,_resultSetHoldability);
    }

    /**
     * The master releases a clone of the savepoint, and the caller's object is invalidated only
     * after the release succeeds. A savepoint that is not a KSQLSavepoint fails with
     * ClassCastException.
     */
    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        KBLOGGER.log(Level.INFO , " releaseSavepoint savepoint: " +savepoint);
        try{
            mainConn.releaseSavepoint(((KSQLSavepoint)savepoint).clone());
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
        ((KSQLSavepoint)savepoint).invalidate();
    }

    @Override
    public void rollback() throws SQLException {
        KBLOGGER.log(Level.INFO , " rollback");
        try{
            mainConn.rollback();
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
        setHasUpdate(false);
        setLastSqlType(null);
    }

    /**
     * Unlike rollback(), a rollback to a savepoint leaves hasUpdate and lastSqlType as they are.
     */
    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        KBLOGGER.log(Level.INFO , "  rollback {0}",savepoint);
        try{
            mainConn.rollback(savepoint);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }

    }

    /**
     * Applied to the master only; slaves get the cached value when resetConnInfo replays it after
     * a rebuild.
     */
    @Override
    public void setAutoCommit(boolean _autoCommit) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setAutoCommit = {0}",_autoCommit);
        try{
            mainConn.setAutoCommit(_autoCommit);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }

        // Cache and the routing values change only when the master accepted a value that differs
        // from the cached one, so setting the same value again keeps hasUpdate.
        if(this._autoCommit != _autoCommit){
            this._autoCommit = _autoCommit;
            setHasUpdate(false);
            setLastSqlType(null);
        }

    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setCatalog = {0}",catalog);
        try{
            mainConn.setCatalog(catalog);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    /**
     * Cached first, so the value is kept even if the master rejects it; a master failure here
     * propagates without the closed-master check, and slave failures are ignored.
     */
    @Override
    public void setHoldability(int holdability) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setHoldability = {0}",holdability);
        resultSetHoldability = holdability;
        mainConn.setHoldability(holdability);
        List<Connection> _conns = getAllSlaveConn();
        for(Connection _connection : _conns){
            if(!(_connection instanceof FakeConnection)){
                try{
                    _connection.setHoldability(holdability);
                }catch (SQLException e){
                }
            }
        }
    }

    /**
     * Cached only after the master accepts it; slaves are not changed here.
     */
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setReadOnly = {0}",readOnly);

        try{
            mainConn.setReadOnly(readOnly);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }

        this.readOnly = readOnly;
    }

    /**
     * Savepoints exist only on the master.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        KBLOGGER.log(Level.INFO , "  setSavepoint");
        Savepoint sp = null;
        try{
            sp = mainConn.setSavepoint();
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
        return sp;

    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setSavepoint(name) = {0}",name);
        Savepoint sp = null;
        try{
            sp = mainConn.setSavepoint(name);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
        return sp;
    }

    /**
     * The level is cached before the master call; slaves do not receive it here and only get it
     * through resetConnInfo after a rebuild.
     */
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setTransactionIsolation(level) = {0}",level);
        this.level = level;
        try{
            mainConn.setTransactionIsolation(level);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    /**
     * Cached before the master call; after the master accepts it, the map is also pushed to each
     * live slave with slave errors ignored.
     */
    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        KBLOGGER.log(Level.INFO , "  setTypeMap map: "+map);
        typemap = map;
        try{
            mainConn.setTypeMap(map);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
        List<Connection> _conns = getAllSlaveConn();
        for(Connection _connection : _conns){
            if(!(_connection instanceof FakeConnection)){
                try{
                    _connection.setTypeMap(map);
                }catch (SQLException e){
                }
            }
        }
    }
    /**
     * This adds a warning to the warning chain.
     *
     * @param warn warning to add
     */
    public void addWarning(SQLWarning warn) {
        ((KbConnection)mainConn).addWarning(warn);
    }


    /**
     * Cancels only what is running on the master.
     */
    @Override
    public void cancelQuery() throws SQLException {
        KBLOGGER.log(Level.INFO , "  cancelQuery");
        ((KbConnection)mainConn).cancelQuery();
    }

    /**
     * Runs the SQL on the master only, never on a slave.
     */
    @Override
    public ResultSet execSQLQuery(String s) throws SQLException {
        KBLOGGER.log(Level.INFO , "  execSQLQuery{0}",s);
        try{
            return ((KbConnection)mainConn).execSQLQuery(s);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    @Override
    public ResultSet execSQLQuery(String s, int _resultSetType, int _resultSetConcurrency) throws SQLException {
        KBLOGGER.log(Level.INFO , " execSQLQuery s: "+s+"; _resultSetType: "+_resultSetType+"; _resultSetConcurrency： "+_resultSetConcurrency);
        try{
            return ((KbConnection)mainConn).execSQLQuery(s,_resultSetType,_resultSetConcurrency);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }





    public String getCursorName() throws SQLException {
        KBLOGGER.log(Level.INFO , " getCursorName");
        return ((KbConnection)mainConn).getCursorName();
    }

    @Override
    public Encoding getEncoding() {
        KBLOGGER.log(Level.INFO , " getEncoding");
        return ((KbConnection)mainConn).getEncoding();

    }

    public void setCursorName(String cursor) throws SQLException {
        KBLOGGER.log(Level.INFO , " setCursorName cursor: "+cursor);
        ((KbConnection)mainConn).setCursorName(cursor);
    }

    @Override
    public Fastpath getFastpathAPI() throws SQLException {
        return ((KbConnection)mainConn).getFastpathAPI();
    }

    @Override
    public QueryExecutor getQueryExecutor() {
        return ((KbConnection)mainConn).getQueryExecutor();
    }

    /**
     * Validates through this dispatcher rather than the raw master: a replication connection sends
     * IDENTIFY_SYSTEM, any other runs the cached empty prepared statement with the given timeout
     * in seconds, where 0 means no limit.
     */
    @Override
    public boolean isValid(int _timeout) throws SQLException {
        KBLOGGER.log(Level.INFO , " isValid _timeout: "+_timeout);
        if (_timeout < 0) {
            throw new KSQLException(GT.tr("Invalid _timeout ({0}<0).", _timeout),
                    KSQLState.INVALID_PARAMETER_VALUE);
        }

        // Only the master's closed state is checked.
        if (isClosed()) {
            return false;
        }

        try {
            if (replicationConnection) {

                try (Statement stmt = createStatement()) {
                    stmt.execute("IDENTIFY_SYSTEM");
                }
            } else {
                if (checkConnectionQuery == null) {
                    checkConnectionQuery = prepareStatement("");
                }
                checkConnectionQuery.setQueryTimeout(_timeout);
                checkConnectionQuery.executeUpdate();
            }
            return true;
        } catch (SQLException e) {
            // A server that answers with the failed-transaction state is still reachable, so that
            // error counts as valid; any other error is logged as a warning and gives false.
            if (KSQLState.IN_FAILED_SQL_TRANSACTION.getState().equals(e.getSQLState())) {
                return true;
            }

            KBLOGGER.log(Level.WARNING, GT.tr("Validating _connection."), e);
            return false;
        }

    }

    /**
     * The argument is cast to KbConnection, so any other type fails with ClassCastException; the
     * new master is linked to this dispatcher and marked non-slave.
     */
    @Override
    public void setMasterConnection(Connection _conn){
        mainConn = (KbConnection) _conn;
        ((KbConnection)mainConn).setDispatchConn(this);
        ((KbConnection)mainConn).setIsSlave(false);
    }

    /**
     * 判断Conn是否是主机
     * */
    public boolean CheckIsMaster(Connection _conn) {
        boolean bres = false;
        Statement stcheck = null;
        ResultSet resultSet = null;
        try {
            // Answers true only when the server's recovery check returns false, meaning it is not
            // a standby; null, FakeConnection and closed links, an empty result and any query
            // error all give false.
            if(_conn == null || _conn instanceof FakeConnection){
                return  false;
            }
            KBLOGGER.log(Level.INFO , "CheckIsMaster"+((KbConnection)_conn).getURL()+"\n");
            if(_conn.isClosed()) return false;
            stcheck = _conn.createStatement();
            resultSet = stcheck.executeQuery("select * from pg_is_in_recovery()"); //当备机时返回True，主机时返回False。
            if(resultSet.next()) {
                bres = resultSet.getBoolean(1) ? false : true;
            }
        } catch (SQLException e) {
            KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}",e.getMessage());
            KBLOGGER.log(Level.SEVERE, e);
        }finally {
            try {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }catch (SQLException ei) {
                    KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}", ei.getMessage());
                    KBLOGGER.log(Level.SEVERE, ei);
                }
                if (stcheck != null) {
                    stcheck.close();
                }
            } catch (SQLException e) {
                KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}",e.getMessage());
                KBLOGGER.log(Level.SEVERE, e);
            }
        }
        return bres;
    }

    /**
     * Asks the master's replication view for connected client addresses, writes them comma-joined
     * into SLAVE_ADD of the given properties, and returns a new Properties using them as defaults.
     * Clients a and b give a,b; no rows give an empty string. Query errors propagate after the
     * result set and statement are closed.
     */
    public Properties UpdateSlaveinfoFromMaster(Properties pros) throws SQLException{
        Statement stcheck = null;
        ResultSet resultSet = null;
        try {
            stcheck = mainConn.createStatement();
            resultSet = stcheck.executeQuery("select CLIENT_ADDR from sys_stat_replication ");
            StringBuffer slave_ip = new StringBuffer("");
            while(resultSet.next()){
                if(slave_ip.length() == 0){
                    slave_ip.append(resultSet.getString("CLIENT_ADDR"));
                }else{
                    slave_ip.append(",");
                    slave_ip.append(resultSet.getString("CLIENT_ADDR"));
                }
            }
            KBProperty.SLAVE_ADD.set(pros,slave_ip.toString());
        }
        finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
            }catch (SQLException ei) {
                KBLOGGER.log(Level.SEVERE, "CheckIsMaster Exception: {0}", ei.getMessage());
                KBLOGGER.log(Level.SEVERE, ei);
            }
            if (stcheck != null) {
                stcheck.close();
            }
        }
        return new Properties(pros);
    }

    /**
     * Makes sure mainConn is a primary. If not, the first slot found whose link is a primary
     * becomes master, the old master takes that slot, and the host, port and slave properties are
     * rewritten to match. If still no primary exists, a report on every link is built, all links
     * are closed and CONNECTION_UNABLE_TO_CONNECT is thrown. Returns false when the master already
     * was primary.
     */
    public boolean CheckClusteInfo(Properties props) throws SQLException
    {
        boolean bMasterChange = false;
        if(KBLOGGER.isLoggable(Level.INFO))
        {
            KBLOGGER.log(Level.INFO , "CheckClusteInfo prop_s  _host: "+KBProperty.KB_HOST.get(props)+":"+KBProperty.KB_PORT.get(props)
                    +" slaveadd: "+KBProperty.SLAVE_ADD.get(props)+":"+KBProperty.SLAVE_PORT.get(props)+"\n");
        }
        // Kept so the old master can be moved into the promoted slave's slot.
        Connection old_main_conn = mainConn;
        if(!CheckIsMaster(mainConn))
        {
            // Set before any primary is found; because finding none ends in an exception, a normal
            // return with this true always follows a swap.
            bMasterChange = true;

            if(bMasterChange){
                if(KBLOGGER.isLoggable(Level.INFO))
                {
                    KBLOGGER.log(Level.INFO , "CheckClusteInfo slaveConnMap size()"+slaveConnMap.size() + " "+slaveConnMap.toString()+"\n");
                }
                // Putting the old master under an existing key does not change the map's
                // structure, so this iterator stays valid; the loop also breaks right after a
                // swap.
                Iterator<Map.Entry<String, Connection>> iter = slaveConnMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, Connection> entry = iter.next();
                    String _key = entry.getKey();
                    Connection slave_con = entry.getValue();
                    if (CheckIsMaster(slave_con)) {
                        setMasterConnection(slave_con); //修改mainConn的Dispatch和Is_slave
                        // With no previous master there is nothing to move, so the scan goes on
                        // and a later primary slot would replace this one as master.
                        if(old_main_conn == null)
                        {
                            continue;
                        }
                        if(!(old_main_conn instanceof FakeConnection)) {
                            ((KbConnection) old_main_conn).setIsSlave(true);
                        }
                        // The old master may be a FakeConnection; it is then kept in the slot as
                        // it is, and getSlaveConnection only rebuilds it once its status flag is
                        // raised.
                        slaveConnMap.put(_key, old_main_conn);
                        bMasterChange = true;
                        String old_masterip = KBProperty.KB_HOST.get(props);
                        String old_masterport = KBProperty.KB_PORT.get(props);
                        String old_slaveip = KBProperty.SLAVE_ADD.get(props);
                        String old_slaveport = KBProperty.SLAVE_PORT.get(props);
                        String new_masterip = ((KbConnection) slave_con).getHostIps();
                        KBProperty.KB_HOST.set(props, new_masterip);

                        String new_masterport = ((KbConnection) slave_con).getHostPorts();
                        KBProperty.KB_PORT.set(props,new_masterport);
                        // Each of the new master's host:port pairs is removed from the old slave
                        // lists, matching address and port by position. Example: old master a:1,
                        // slaves b,c with ports 2,3, new master b:2 leaves slaves [c] and ports
                        // [3].
                        List<String> old_slaveips = new ArrayList<String>(Arrays.asList(old_slaveip.split(",")));
                        List<String> old_slaveports = new ArrayList<String>(Arrays.asList(old_slaveport.split(",")));
                        List<String> new_masterips = new ArrayList<String>(Arrays.asList(new_masterip.split(",")));
                        List<String> new_masterports = new ArrayList<String>(Arrays.asList(new_masterport.split(",")));
                        for (int i = 0; i < new_masterips.size(); i++) {
                            for(int j = 0; j < old_slaveips.size(); j++){
                                if(new_masterips.get(i).equals(old_slaveips.get(j)) && new_masterports.get(i).equals(old_slaveports.get(j))){
                                    old_slaveips.remove(j);
                                    old_slaveports.remove(j);
                                    break;
                                }
                            }

                        }


                        // The old master goes in front of the remaining slaves, so the example
                        // gives SLAVE_ADD a,c and SLAVE_PORT 1,3. The list's brackets are cut and
                        // spaces removed; with no slaves left the result is a followed by a comma,
                        // and the endsWith test avoids a double comma.
                        String new_slaveip = old_masterip + (old_masterip.endsWith(",") ? "" : ",") + old_slaveips.toString().substring(1,old_slaveips.toString().length()-1).replace(" ","");
                        String new_slaveport = old_masterport + (old_masterport.endsWith(",") ? "" : ",") + old_slaveports.toString().substring(1, old_slaveports.toString().length()-1).replace(" ","");
                        KBProperty.SLAVE_ADD.set(props,new_slaveip);
                        KBProperty.SLAVE_PORT.set(props,new_slaveport);
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("ADDRESS", old_masterip);
                        info.put("PORT", old_masterport);
                        // The slot's address info now points at the old master, so a later rebuild
                        // of this slot reconnects there.
                        slaveConnInfo.put(_key,info);

                        // From here on m_pros is the caller's props object itself, now holding the
                        // rewritten lists.
                        m_pros = props;

                        if(KBLOGGER.isLoggable(Level.INFO))
                        {
                            String debugmsg = String.format("CheckClusteInfo::Cluster Change Master DB from "+ old_masterip+":"+old_masterport+" to "+new_masterip+":"+new_masterport);
                            KBLOGGER.log(Level.INFO , debugmsg);
                        }
                        break;
                    }
                }
            }


            // Rechecked after the swap attempt; still no primary means the cluster has no usable
            // master.
            if(!CheckIsMaster(mainConn))
            {
                //如果集群中没有正常工作的主机，那么抛出异常。
                StringBuilder msg = new StringBuilder();
                msg.append("JDBC can't find a vaild master database in cluster "+ pCMV2.clusterKey + "\n");
                if(mainConn instanceof FakeConnection){
                    FakeConnection fakeConnection = (FakeConnection)mainConn;
                    SQLException sqlException = fakeConnection.getSqlException();
                    if(sqlException!=null){
                        msg.append(fakeConnection.getSlaveIP()+":"+fakeConnection.getSlavePort()+" connect failed! Info:"+sqlException.getMessage()+"\n");
                    }

                }else{
                    KbConnection kbConnection = (KbConnection) mainConn;
                    msg.append(kbConnection.getHostIp()+":"+ kbConnection.getHostPort()+" connect success!\n");
                }
                // Collecting the report goes through getAllSlaveConn, so it may open or rebuild
                // slave links just before everything is closed.
                List<Connection> allSlaveConn = getAllSlaveConn();
                for(Connection slaveConn : allSlaveConn)
                {
                    if(slaveConn instanceof FakeConnection) {
                        FakeConnection fakeConnection = (FakeConnection) slaveConn;
                        SQLException sqlException = fakeConnection.getSqlException();
                        if(sqlException!=null){
                            msg.append(fakeConnection.getSlaveIP()+":"+fakeConnection.getSlavePort()+" connect failed! Info:"+sqlException.getMessage()+"\n");
                        }
                    }else {
                        KbConnection kbConnection = (KbConnection) slaveConn;
                        msg.append(kbConnection.getHostIp()+":"+ kbConnection.getHostPort()+" connect success!\n");
                    }
                }
                // All links are closed before the error is thrown, and close() itself never
                // throws, so the KSQLException is what the caller sees.
                close();
                throw new KSQLException(msg.toString(), KSQLState.CONNECTION_UNABLE_TO_CONNECT);
            }
        }
        return bMasterChange;
    }

    /**
     * Same as getMainConn: reuses an open master or opens or fakes a new one.
     */
    @Override
    public Connection getMasterConnection() throws SQLException {
        return getMainConn();
    }

    /**
     * Returns the live m_pros object, not a copy, so caller changes reach later slave connections,
     * which use it as defaults.
     */
    public Properties getConnectionProperties()
    {
        return m_pros;
    }

    /**
     * Replaces m_pros without rebuilding slaveConnInfo; only links created afterwards see the new
     * values.
     */
    public void setConnectionProperties(Properties pros)
    {
        m_pros = pros;
    }

    public void setTransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    public int getTransStatus() {
        return transStatus;
    }

    /**
     * This flag and isZeroResend, isUseSlaveSynRead and checkDBLinkSql below are fixed to false
     * for the dispatcher rather than read from the master.
     */
    public boolean isCompatibleOldDateFormat() {
        return false;
    }

    /**
     * The dispatcher as a whole is never a slave and setIsSlave has no effect on it; the flag is
     * kept on the member KbConnections instead.
     */
    @Override
    public boolean isSlave() {
        return false;
    }

    @Override
    public void setIsSlave(boolean isSlave){

    }

    @Override
    public boolean isZeroResend(){
        return  false;
    }

    public boolean isUseSlaveSynRead(){
        return false;
    }

    public boolean checkDBLinkSql(){
        return false;
    }
    /**
     * Notifications are read from the master link only.
     */
    @Override
    public KBNotification[] getNotifications() throws SQLException {
        KBLOGGER.log(Level.INFO , " getNotifications");
        try{
            return ((KbConnection)mainConn).getNotifications();
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    @Override
    public CopyManager getCopyAPI() throws SQLException {
        return ((KbConnection)mainConn).getCopyAPI();
    }

    @Override
    public LargeObjectManager getLargeObjectAPI() throws SQLException {
        KBLOGGER.log(Level.INFO , " getLargeObjectAPI");
        try{
            return ((KbConnection)mainConn).getLargeObjectAPI();
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    @Override
    public void addDataType(String type, String className) {
        ((KbConnection)mainConn).addDataType(type,className);
    }

    @Override
    public void addDataType(String type, Class<? extends KBobject> klass) throws SQLException {
        ((KbConnection)mainConn).addDataType(type,klass);
    }

    /**
     * The interface allows no checked exception, so an SQLException while collecting slaves is
     * printed and then no slave is updated; the master and cache are already changed by then.
     */
    @Override
    public void setPrepareThreshold(int threshold) {
        KBLOGGER.log(Level.INFO , " setPrepareThreshold threshold: "+threshold);
        this.threshold = threshold;
        ((KbConnection)mainConn).setPrepareThreshold(threshold);
        try{
            List<Connection> _conns = getAllSlaveConn();
            for(Connection _connection : _conns){
                if(!(_connection instanceof  FakeConnection)){
                    ((KbConnection)_connection).setPrepareThreshold(threshold);
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public int getPrepareThreshold() {
        return ((KbConnection)mainConn).getPrepareThreshold();
    }

    /**
     * Cached before the master call, then pushed to each live slave with slave errors ignored; 0
     * is the starting value and is never replayed by resetConnInfo.
     */
    @Override
    public void setDefaultFetchSize(int fetchSize) throws SQLException {
        KBLOGGER.log(Level.INFO , " setDefaultFetchSize fetchSize: "+fetchSize);
        this.fetchSize = fetchSize;
        ((KbConnection)mainConn).setDefaultFetchSize(fetchSize);
        List<Connection> _conns = getAllSlaveConn();
        for(Connection _connection : _conns){
            if (!(_connection instanceof FakeConnection)){
                try{
                    ((KbConnection)_connection).setDefaultFetchSize(fetchSize);
                }catch (SQLException e){
                }
            }
        }
    }

    @Override
    public int getDefaultFetchSize() {
        return ((KbConnection)mainConn).getDefaultFetchSize();
    }

    /**
     * Reports the master's backend process id only.
     */
    @Override
    public int getBackendPID() {
        return ((KbConnection)mainConn).getBackendPID();
    }

    @Override
    public String escapeIdentifier(String identifier) throws SQLException {
        return ((KbConnection)mainConn).escapeIdentifier(identifier);
    }

    @Override
    public String escapeLiteral(String literal) throws SQLException {
        return ((KbConnection)mainConn).escapeLiteral(literal);
    }

    @Override
    public PreferQueryMode getPreferQueryMode() {
        return ((KbConnection)mainConn).getPreferQueryMode();
    }

    @Override
    public AutoSave getAutosave() {
        return ((KbConnection)mainConn).getAutosave();
    }

    /**
     * Cached and set on the master only; slaves get it through resetConnInfo after a rebuild.
     */
    @Override
    public void setAutosave(AutoSave autoSave) {
        this.autoSave = autoSave;
        ((KbConnection)mainConn).setAutosave(autoSave);
    }

    @Override
    public KBReplicationConnection getReplicationAPI() {
        return ((KbConnection)mainConn).getReplicationAPI();
    }

    // java.sql.Connection
    @Override
    public Clob createClob() throws SQLException {
        KBLOGGER.log(Level.INFO , " createClob");
        // As with metadata, the manager's wrapper flag decides whether the new object is wrapped
        // with this dispatcher; createSQLXML and createStruct below are never wrapped.
        if (KBProperty.USE_DISPATCH_WRAPPER.getBoolean(pCMV2.pros)) {
            Clob clob = mainConn.createClob();
            return new AvailableClob(clob, this);
        } else {
            return mainConn.createClob();
        }
    }

    @Override
    public Blob createBlob() throws SQLException {
        KBLOGGER.log(Level.INFO , " createBlob");
        if (KBProperty.USE_DISPATCH_WRAPPER.getBoolean(pCMV2.pros)){
            Blob blob = mainConn.createBlob();
            return new AvailableBlob(blob, this);
        } else {
            return mainConn.createBlob();
        }
    }

    @Override
    public NClob createNClob() throws SQLException {
        KBLOGGER.log(Level.INFO , " createNClob");
        if (KBProperty.USE_DISPATCH_WRAPPER.getBoolean(pCMV2.pros)){
            NClob nblob = mainConn.createNClob();
            return new AvailableNClob(nblob, this);
        } else {
            return mainConn.createNClob();
        }
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        KBLOGGER.log(Level.INFO , " createSQLXML");
        return mainConn.createSQLXML();
    }

    /**
     * Master first: on failure a closed master closes the cluster, with any error from that check
     * swallowed so the original SQLClientInfoException is rethrown. Slaves follow, and an
     * SQLException while collecting them is printed. Only the Properties overload caches its
     * argument, so a value set by name is not among what resetConnInfo replays.
     */
    @Override
    public void setClientInfo(String name, String _value) throws SQLClientInfoException {
        KBLOGGER.log(Level.INFO , " setClientInfo name: "+name+"; _value: "+_value);
        try{
            mainConn.setClientInfo(name,_value);
        }catch (SQLClientInfoException e)
        {
            try {
                if(mainConn.isClosed()){
                    CloseConnectCluter();
                }
            }catch (SQLException e1)
            {

            }
            throw  e;
        }

        try{
            List<Connection> _conns = getAllSlaveConn();
            for(Connection _connection : _conns){
                if(!(_connection instanceof  FakeConnection)){
                    ((KbConnection)_connection).setClientInfo(name,_value);
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }

    }

    @Override
    public void setClientInfo(Properties propes) throws SQLClientInfoException {
        KBLOGGER.log(Level.INFO , " setClientInfo propes");
        // Cached before the master call; resetConnInfo replays it onto rebuilt links.
        _clientInfo = propes;
        try{
            mainConn.setClientInfo(propes);
        }catch (SQLClientInfoException e)
        {
            try{
                if(mainConn.isClosed()){
                    CloseConnectCluter();
                }
            }catch (SQLException e1)
            {

            }

            throw  e;
        }
        try{
            List<Connection> _conns = getAllSlaveConn();
            for(Connection _connection : _conns){
                if(!(_connection instanceof  FakeConnection)){
                    ((KbConnection)_connection).setClientInfo(propes);
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        KBLOGGER.log(Level.INFO , " getClientInfo name: "+name);
        return mainConn.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        KBLOGGER.log(Level.INFO , " getClientInfo");
        return mainConn.getClientInfo();
    }

    /**
     * Same wrapper choice as createClob; a failure gets the closed-master check before it is
     * rethrown.
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        KBLOGGER.log(Level.INFO , " createArrayOf typeName: "+typeName+"; elements: "+elements);
        try{

            if (KBProperty.USE_DISPATCH_WRAPPER.getBoolean(pCMV2.pros)) {
                Array array = ((KbConnection) mainConn).createArrayOf(typeName, elements);
                return new AvailableArray(array, this);
            } else {
                return ((KbConnection) mainConn).createArrayOf(typeName, elements);
            }
        }catch (SQLException e){
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        KBLOGGER.log(Level.INFO , " createStruct typeName: "+typeName+"; attributes: "+attributes);
        return mainConn.createStruct(typeName,attributes);
    }

    /**
     * The master must accept the schema before it is cached and pushed to each live slave, whose
     * errors are ignored.
     */
    @Override
    public void setSchema(String schema) throws SQLException {
        KBLOGGER.log(Level.INFO , " setSchema schema: "+schema);
        try{
            ((KbConnection)mainConn).setSchema(schema);
        }catch (SQLException e){
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw e;
        }
        this.schema = schema;
        List<Connection> _conns = getAllSlaveConn();
        for(Connection _connection : _conns){
            if(!(_connection instanceof FakeConnection)){
                try{
                    ((KbConnection)_connection).setSchema(schema);
                }catch (SQLException e){
                }
            }
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return ((KbConnection)mainConn).getSchema();
        }catch (SQLException e){
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    /**
     * Unlike most setters here, a slave abort failure is not caught: it propagates and the
     * remaining slaves are not aborted.
     */
    @Override
    public void abort(Executor exec) throws SQLException {
        KBLOGGER.log(Level.INFO , " abort");
        ((KbConnection)mainConn).abort(exec);
        List<Connection> _conns = getAllSlaveConn();
        for(Connection _connection : _conns){
            if(!(_connection instanceof  FakeConnection)){
                ((KbConnection)_connection).abort(exec);
            }
        }

    }

    /**
     * The timeout is in milliseconds. The cached fields change only after every link has
     * succeeded, so during the rollback below getNetworkTimeout still returns the previous value.
     */
    @Override
    public void setNetworkTimeout(Executor exec, int millisecs) throws SQLException {
        KBLOGGER.log(Level.INFO , " setNetworkTimeout millisecs: "+millisecs);
        ((KbConnection)mainConn).setNetworkTimeout(exec,millisecs);
        List<Connection> _conns = getAllSlaveConn();
        // An index loop lets a failure undo the change: the master and every real slave before
        // the failing one are restored to the previous timeout, then the error is rethrown.
        for(int i = 0;i< _conns.size();i++){
            if (!(_conns.get(i) instanceof FakeConnection)){
                try{
                    ((KbConnection)_conns.get(i)).setNetworkTimeout(exec,millisecs);
                }catch (SQLException e){
                    //设置失败还原
                    ((KbConnection)mainConn).setNetworkTimeout(exec,getNetworkTimeout());
                    // Example: with slots 0 to 2 and slot 2 failing, slots 1 and 0 get the old
                    // value back while slot 2 is left as it is.
                    while (--i >= 0){
                        if (!(_conns.get(i) instanceof FakeConnection)){
                            ((KbConnection)_conns.get(i)).setNetworkTimeout(exec,getNetworkTimeout());
                        }
                    }
                    throw e;
                }

            }
        }
        this.exec = exec;
        networkTimeout = millisecs;
        hasSetNetworkTimeout = true;
    }

    /**
     * Before any setNetworkTimeout, the SOCKET_TIMEOUT property in seconds is converted to
     * milliseconds: 30 gives 30000.
     */
    @Override
    public int getNetworkTimeout() throws SQLException {
        return hasSetNetworkTimeout ? networkTimeout :
                KBProperty.SOCKET_TIMEOUT.getInt(m_pros)*1000;
    }

    /**
     * The own-class test comes first, so a shared interface such as Connection yields this
     * dispatcher; only KbConnection or types above it that this class does not implement reach the
     * master's unwrap, and anything else throws.
     */
    @Override
    public <T> T unwrap(Class<T> clz) throws SQLException {
        if (clz.isAssignableFrom(getClass())) {
            return clz.cast(this);
        }
        if (clz.isAssignableFrom(KbConnection.class)) {
            return mainConn.unwrap(clz);
        }
        throw new SQLException("Cannot unwrap to " + clz.getName());
    }

    /**
     * Answers for the master only, so it can differ from what unwrap accepts.
     */
    @Override
    public boolean isWrapperFor(Class<?> clz) throws SQLException {
        return mainConn.isWrapperFor(clz);
    }

    /**
     * The update runs on the master only.
     */
    @Override
    public void execSQLUpdate(String s) throws SQLException {
        try{
            ((KbConnection)mainConn).execSQLUpdate(s);
        }catch (SQLException e){
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }

    }

    @Override
    public ReplicationProtocol getReplicationProtocol() {
        return ((KbConnection)mainConn).getReplicationProtocol();
    }

    @Override
    public Object getObject(String type, String _value, byte[] byteValue) throws SQLException {
        return ((KbConnection)mainConn).getObject(type,_value,byteValue);
    }

    @Override
    public TypeInfo getTypeInfo() {
        return ((KbConnection)mainConn).getTypeInfo();

    }

    @Override
    public boolean haveMinimumServerVersion(int version) {
        return ((KbConnection)mainConn).haveMinimumServerVersion(version);
    }

    @Override
    public boolean haveMinimumServerVersion(Version version) {
        return ((KbConnection)mainConn).haveMinimumServerVersion(version);
    }

    @Override
    public byte[] _encodeString(String str) throws SQLException {
        return ((KbConnection)mainConn)._encodeString(str);
    }

    @Override
    public String escapeString(String str) throws SQLException {
        return ((KbConnection)mainConn).escapeString(str);
    }

    @Override
    public boolean getStandardConformingStrings() {
        return ((KbConnection)mainConn).getStandardConformingStrings();
    }

    @Override
    public TimestampUtils getTimestampUtils() {
        return ((KbConnection)mainConn).getTimestampUtils();
    }

    @Override
    public boolean getStringVarcharFlag() {
        return ((KbConnection)mainConn).getStringVarcharFlag();
    }

    @Override
    public TransactionState getTransactionState() {
        return ((KbConnection)mainConn).getTransactionState();
    }

    @Override
    public boolean binaryTransferSend(int oid) {
        return ((KbConnection)mainConn).binaryTransferSend(oid);
    }

    @Override
    public boolean isColumnSanitiserDisabled() {
        return ((KbConnection)mainConn).isColumnSanitiserDisabled();
    }

    @Override
    public void addTimerTask(TimerTask _timerTask, long milliSeconds) {
        ((KbConnection)mainConn).addTimerTask(_timerTask,milliSeconds);
    }

    @Override
    public void purgeTimerTasks() {
        ((KbConnection)mainConn).purgeTimerTasks();
    }

    @Override
    public LruCache<FieldMetadata.Key, FieldMetadata> getFieldMetadataCache() {
        return ((KbConnection)mainConn).getFieldMetadataCache();
    }

    /**
     * Query objects are built by the master link, whatever link later runs them.
     */
    @Override
    public CachedQuery createQuery(String _sql, boolean escapeProcessing, boolean isParameterized, String... _columnNames)
            throws SQLException {
        return  ((KbConnection)mainConn).createQuery(_sql,escapeProcessing,isParameterized,_columnNames);
    }

    /**
     * Same pattern as setPrepareThreshold: cached, set on the master, then on live slaves, with an
     * SQLException while collecting slaves printed.
     */
    @Override
    public void setFlushCacheOnDeallocate(boolean flushCacheOnDeallocate) {
         this.flushCacheOnDeallocate = flushCacheOnDeallocate;
         ((KbConnection)mainConn).setFlushCacheOnDeallocate(flushCacheOnDeallocate);
        try{
            List<Connection> _conns = getAllSlaveConn();
            for(Connection _connection : _conns){
                if (!(_connection instanceof FakeConnection)){
                    ((KbConnection)_connection).setFlushCacheOnDeallocate(flushCacheOnDeallocate);
                }
            }
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the Object[] overload but takes the elements as one object.
     */
    @Override
    public Array createArrayOf(String typeName, Object elements) throws SQLException {
        KBLOGGER.log(Level.INFO , " createArrayOf typeName: "+typeName+"; elements: "+elements);
        try{
        if (KBProperty.USE_DISPATCH_WRAPPER.getBoolean(pCMV2.pros)) {
            Array array = ((KbConnection) mainConn).createArrayOf(typeName, elements);
            return new AvailableArray(array, this);
        } else {
            return ((KbConnection) mainConn).createArrayOf(typeName, elements);
        }
    }catch (SQLException e){
        if(mainConn.isClosed()){
            CloseConnectCluter();
        }
        throw  e;
    }
    }


    @Override
    public KBNotification[] getNotifications(int _timeoutMillis) throws SQLException {
        KBLOGGER.log(Level.INFO , " getNotifications _timeoutMillis: "+_timeoutMillis);
        try{
            return ((KbConnection)mainConn).getNotifications(_timeoutMillis);
        }catch (SQLException e)
        {
            if(mainConn.isClosed()){
                CloseConnectCluter();
            }
            throw  e;
        }
    }

    @Override
    public Map<String, String> getParameterStatuses() {
        return ((KbConnection)mainConn).getParameterStatuses();
    }

    @Override
    public String getParameterStatus(String parameterName) {
        return ((KbConnection)mainConn).getParameterStatus(parameterName);
    }

    @Override
    public boolean hintReadOnly() {
        return ((KbConnection)mainConn).hintReadOnly();
    }

    /**
     * Replays every cached setting that differs from its starting value through this dispatcher's
     * own setters, so each reaches the master and live slaves again. Settings at their starting
     * values are skipped, so a value set back to its default is not reapplied.
     */
    public void resetConnInfo() throws SQLException {
        if(!_autoCommit) setAutoCommit(_autoCommit);
        if(_clientInfo!=null) setClientInfo(_clientInfo);
        if(readOnly) setReadOnly(readOnly);
        if(resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) setHoldability(resultSetHoldability);
        if(level != Connection.TRANSACTION_NONE) setTransactionIsolation(level);
        if(typemap!=null) setTypeMap(typemap);
        // networkTimeout is non-zero only after a successful setNetworkTimeout, which stored exec
        // at the same time.
        if(networkTimeout != 0) setNetworkTimeout(exec,networkTimeout);
        if(autoSave!=null) setAutosave(autoSave);
        if(fetchSize != 0) setDefaultFetchSize(fetchSize);
        if(!flushCacheOnDeallocate) setFlushCacheOnDeallocate(flushCacheOnDeallocate);
        if(threshold!=5) setPrepareThreshold(threshold);
        if(schema!=null) setSchema(schema);
    }

    /**
     * Replays the same non-default cached settings onto one connection, as getSlaveConnection does
     * after a rebuild. Anything that is not a KbConnection, such as a FakeConnection, is left
     * untouched; the first failing setter stops the replay and its exception propagates.
     */
    public void resetConnInfo(Connection _connection) throws SQLException {

        if(!(_connection instanceof KbConnection)){
            return;
        }
        KbConnection _conn = (KbConnection)_connection;

        if(!_autoCommit) _conn.setAutoCommit(_autoCommit);
        if(_clientInfo!=null) _conn.setClientInfo(_clientInfo);
        if(readOnly) _conn.setReadOnly(readOnly);
        if(resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT) _conn.setHoldability(resultSetHoldability);
        if(level != Connection.TRANSACTION_NONE) _conn.setTransactionIsolation(level);
        if(typemap!=null) _conn.setTypeMap(typemap);
        if(networkTimeout != 0) _conn.setNetworkTimeout(exec,networkTimeout);
        if(autoSave!=null) _conn.setAutosave(autoSave);
        if(fetchSize != 0) _conn.setDefaultFetchSize(fetchSize);
        if(!flushCacheOnDeallocate) _conn.setFlushCacheOnDeallocate(flushCacheOnDeallocate);
        if(threshold!=5) _conn.setPrepareThreshold(threshold);
        if(schema!=null) _conn.setSchema(schema);

    }

    /**
     * Compatibility level, rowid support and dynamic OID data below all come from the master link.
     */
    @Override
    public String getCompatibleLevel() {
        return ((KbConnection)mainConn).getCompatibleLevel();
    }

    @Override
    public boolean getUnpairedComment() {
        return ((KbConnection)mainConn).getUnpairedComment();
    }

    @Override
    public boolean isDatabaseSupportRowid() {
        return ((KbConnection)mainConn).isDatabaseSupportRowid();
    }

    @Override
    public DynamicOid getDynamicOid() {
        return ((KbConnection)mainConn).getDynamicOid();
    }
}
