package com.prinenia;

import java.io.File;
import java.util.Properties;

/**
 * Where the stand-in cluster of stubs/pg-cluster listens: node 1 a primary, node 2 its standby,
 * node 3 another primary; stubs/sqlserver-mode passes node 1 on as a server in SQL Server mode.
 */
public final class TestCluster {
    /**
     * These must match the ports stubs/pg-cluster listens on.
     */
    public static final String HOST = "127.0.0.1";
    public static final int PORT1 = 54321;
    public static final int PORT2 = 54322;
    public static final int PORT3 = 54323;
    public static final int PORT_SQLSERVER = 54324;
    public static final String DB = "test";
    public static final String USER = "postgres";

    private TestCluster() {
    }

    /** The driver URL over the given ports, in that order. */
    public static String url(int... ports) {
        StringBuilder hosts = new StringBuilder();
        for (int port : ports) {
            hosts.append(hosts.length() == 0 ? "" : ",").append(HOST).append(':').append(port);
        }
        // user is already in the query string, so callers add further properties with & rather
        // than ?.
        return "jdbc:prinenia://" + hosts + "/" + DB + "?user=" + USER;
    }

    /** Connection properties with HOST and PORT as comma lists over the given ports. */
    public static Properties props(int... ports) {
        Properties props = new Properties();
        StringBuilder hosts = new StringBuilder();
        StringBuilder portList = new StringBuilder();
        for (int port : ports) {
            hosts.append(hosts.length() == 0 ? "" : ",").append(HOST);
            portList.append(portList.length() == 0 ? "" : ",").append(port);
        }
        KBProperty.KB_HOST.set(props, hosts.toString());
        KBProperty.KB_PORT.set(props, portList.toString());
        KBProperty.PG_DBNAME.set(props, DB);
        KBProperty.USER.set(props, USER);
        return props;
    }

    /** Runs stubs/pg-cluster with the command (stop-node, start-node) for node n. */
    public static void node(int n, String command) throws Exception {
        // The relative script path resolves against user.dir. waitFor blocks until the script
        // ends.
        Process p = new ProcessBuilder("stubs/pg-cluster", command, String.valueOf(n))
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        // A non-zero exit throws, so a test never goes on against a node in the wrong state.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("stubs/pg-cluster " + command + " " + n + " failed");
        }
    }
}
