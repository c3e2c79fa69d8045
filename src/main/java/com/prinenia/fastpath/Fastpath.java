package com.prinenia.fastpath;

import org.postgresql.core.BaseConnection;

/**
 * The fast-path function call API, pgjdbc's.
 */
public class Fastpath extends org.postgresql.fastpath.Fastpath {

    /**
     * Takes pgjdbc's BaseConnection, not the driver's own; KbConnection passes its PgConnection
     * here.
     */
    public Fastpath(BaseConnection conn) {
        super(conn);
    }
}
