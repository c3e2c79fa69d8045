package com.prinenia.jdbc;

/**
 * The server's compatibility modes, as its database_mode parameter names them.
 */
public final class CompatibleDB {
    private static final String PG = "pg";
    private static final String SQLSERVER = "sqlserver";

    private CompatibleDB() {
    }

    /** Whether the level is any mode other than PostgreSQL's. */
    public static boolean notPg(String level) {
        // A null level is not "pg", so null counts as a non-PostgreSQL mode.
        return !PG.equalsIgnoreCase(level);
    }

    public static boolean isSqlServer(String level) {
        // Case-insensitive; a null level gives false.
        return SQLSERVER.equalsIgnoreCase(level);
    }
}
