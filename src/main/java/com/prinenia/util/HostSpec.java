package com.prinenia.util;

/**
 * A host and port; pgjdbc's HostSpec, so an array of these goes straight to PgConnection.
 */
public class HostSpec extends org.postgresql.util.HostSpec {

    public HostSpec(String host, int port) {
        // There are no checks here; host and port go to pgjdbc as given.
        super(host, port);
    }
}
