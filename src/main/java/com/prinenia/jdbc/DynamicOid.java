package com.prinenia.jdbc;

/**
 * Oids of types that exist only on some servers, looked up on the connection's first call for them; 0
 * where the server has no such type.
 */
public class DynamicOid {
    /**
     * 0 stands for no such type on the server, never for a real oid.
     */
    public final int ORACLE_RAW;

    public DynamicOid(int oracleRaw) {
        this.ORACLE_RAW = oracleRaw;
    }
}
