package com.prinenia.dispatcher.core;

import com.prinenia.Driver;
import com.prinenia.KBProperty;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.dispatcher.entity.FakeConnection;
import com.prinenia.jdbc.KbConnection;
import com.prinenia.util.KBLOGGER;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * One manager per dispatch cluster: it names the nodes, knows which node is the master and which
 * standbys are live, and hands each new connection the next standby in turn.
 */
public class ConnectionMangerV2 {
    // key: clusterKey - each cluster has only one manager.
    private static final Map<String, ConnectionMangerV2> clustersMap = new ConcurrentHashMap<>();
    /**
     * This lock guards only the building of a manager; lookups use the concurrent map without it.
     */
    private static final Object globallock = new Object();

    // driver properties of the first connection; the caller's object only serves as defaults.
    public Properties pros;
    public String clusterKey;
    // Shared counter: each new dispatch connection starts on the next standby.
    public AtomicInteger lastSlaveID = new AtomicInteger(0);
    // "host:port" -> node name, for every address of HOST/PORT and SLAVE_ADD/SLAVE_PORT.
    public Map<String, String> nodeMap = new ConcurrentHashMap<>();
    // Name of the master node, "" when there is none.
    public volatile String master_online_ip = "";
    // Names of the live standbys, each followed by ",".
    public volatile String slave_online_ip = "";
    // node -> version, handed to each KbConnection made for that node.
    public Map<String, Integer> _connVersion = new ConcurrentHashMap<>();

    private ConnectionMangerV2(String cluster_key, Properties ppros) throws SQLException {
        clusterKey = cluster_key;
        pros = new Properties(ppros);
        // Node names pair with HOST/PORT first and then SLAVE_ADD/SLAVE_PORT, as initSlavesInfo
        // reads them; a count mismatch is left for initSlavesInfo to report.
        String nodeList = KBProperty.NODE_LIST.get(pros);
        // A missing or empty NODE_LIST names no node, so nodeMap and _connVersion stay empty.
        String[] nodes = nodeList == null || nodeList.isEmpty() ? new String[0] : nodeList.split(",");
        List<String> addresses = addresses(KBProperty.KB_HOST.get(pros), KBProperty.KB_PORT.get(pros));
        addresses.addAll(addresses(KBProperty.SLAVE_ADD.get(pros), KBProperty.SLAVE_PORT.get(pros)));
        // Pairing stops at the shorter list: three names against two addresses leave the third
        // name without an entry.
        for (int i = 0; i < nodes.length && i < addresses.size(); i++) {
            nodeMap.put(addresses.get(i), nodes[i]);
            // Every named node starts at version 0.
            _connVersion.put(nodes[i], 0);
        }
        // This runs inside the constructor, so the first connection of a cluster waits for every
        // node. If it throws, no manager is put in the map.
        checkNodes();
    }

    private static List<String> addresses(String hosts, String ports) {
        List<String> list = new ArrayList<>();
        // Missing hosts or ports give no address. Lists of different length pair up to the shorter
        // one: "a,b" with "5432" gives only "a:5432".
        if (hosts != null && !hosts.isEmpty() && ports != null) {
            String[] h = hosts.split(",");
            String[] p = ports.split(",");
            for (int i = 0; i < h.length && i < p.length; i++) {
                list.add(h[i].trim() + ":" + p[i].trim());
            }
        }
        return list;
    }

    /**
     * The cluster is named by its master and standby addresses and its node names.
     */
    public static String getClusterKey(Properties pros) throws SQLException {
        // Two property sets with the same addresses and node list share one manager; user,
        // password and database play no part in the key.
        return KBProperty.KB_HOST.get(pros) + ":" + KBProperty.KB_PORT.get(pros) + ";"
                + KBProperty.SLAVE_ADD.get(pros) + ":" + KBProperty.SLAVE_PORT.get(pros)
                + " nodeList=" + KBProperty.NODE_LIST.get(pros);
    }

    public static DispatchConnection createConnection(String database, Properties props) throws SQLException {
        String clusterKey = getClusterKey(props);
        // Double-checked: the unlocked get skips the lock once a manager exists, and the second
        // get under the lock stops two threads from building two.
        if (clustersMap.get(clusterKey) == null) {
            synchronized (globallock) {
                if (clustersMap.get(clusterKey) == null) {
                    clustersMap.put(clusterKey, new ConnectionMangerV2(clusterKey, props));
                }
            }
        }
        // Every connection, the first or not, gets the manager stored for its cluster key.
        return new DispatchConnection(null, KBProperty.PASSWORD.get(props), database, props,
                clustersMap.get(clusterKey));
    }

    /**
     * Learns the state of every node through a dispatch connection of its own, opened with
     * isMonitor (no online checks, one slot per node) and MASTER_CHECK (a master that is down or
     * demoted gives way to a standby that is the master now; none at all fails, listing each
     * node). A slot holding a FakeConnection is a node that is down.
     */
    public synchronized void checkNodes() throws SQLException {
        // The manager's properties are only defaults here, so the monitor flags set below never
        // reach them.
        Properties monitorPros = new Properties(pros);
        monitorPros.setProperty("isMonitor", "true");
        KBProperty.MASTER_CHECK.set(monitorPros, true);
        String master = "";
        StringBuilder slaves = new StringBuilder();
        DispatchConnection monitor = null;
        try {
            monitor = new DispatchConnection(null, KBProperty.PASSWORD.get(pros), Driver.database(pros),
                    monitorPros, this);
            // Standbys come first and the master slot last. The list is a fresh copy, so adding
            // the master leaves the monitor's own list alone.
            List<Connection> conns = new ArrayList<>(monitor.getAllSlaveConn());
            conns.add(monitor.getMasterConnection());
            for (Connection conn : conns) {
                if (conn instanceof FakeConnection) {
                    // A down node is put in neither the master nor the standby list.
                    continue;
                }
                KbConnection kb = (KbConnection) conn;
                // The lookup key is the address the connection reports, written as "host:port"
                // like the keys of nodeMap.
                String node = nodeMap.get(kb.getHostIp() + ":" + kb.getHostPort());
                // The master test comes first, so a standby that is now the master is counted as
                // the master.
                if (monitor.CheckIsMaster(conn)) {
                    master = node;
                } else if (!conn.isClosed()) {
                    slaves.append(node).append(",");
                }
            }
        } finally {
            // This is in finally, so on failure both fields hold only what was found before the
            // error, possibly nothing. The monitor is closed either way.
            master_online_ip = master;
            slave_online_ip = slaves.toString();
            if (monitor != null) {
                monitor.close();
            }
            KBLOGGER.log(Level.INFO, "checkNodes " + clusterKey + " master: " + master_online_ip + " slaves: "
                    + slave_online_ip);
        }
    }
}
