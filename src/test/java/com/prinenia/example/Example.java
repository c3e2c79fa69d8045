package com.prinenia.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Opens a plain, a TAF and a dispatch connection on the stand-in cluster (stubs/pg-cluster start),
 * runs one query on each and prints what came back.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Port 54321 is the master. SLAVE_PORT below names the standby for the dispatch run.
        String url = "jdbc:prinenia://127.0.0.1:54321/test?user=postgres";
        run("plain", url);
        // failoverType=select gives the TAF connection.
        run("TAF", url + "&failoverType=select");
        run("dispatch", url + "&USEDISPATCH=true&SLAVE_ADD=127.0.0.1&SLAVE_PORT=54322&nodeList=node1,node2");
    }

    private static void run(String kind, String url) throws Exception {
        try (Connection conn = DriverManager.getConnection(url);
             Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("select inet_server_port(), pg_is_in_recovery()")) {
            while (rs.next()) {
                // The class name shows which connection type each URL produced.
                System.out.println(kind + " (" + conn.getClass().getSimpleName() + "): port " + rs.getInt(1)
                        + ", in recovery " + rs.getBoolean(2));
            }
        }
    }
}
