package com.prinenia.jdbc;

import org.postgresql.util.CanEstimateSize;

import java.util.Objects;

/**
 * What the catalog says of a result column's source: column, table and schema names.
 */
public class FieldMetadata implements CanEstimateSize {
    final String columnName;
    final String tableName;
    final String schemaName;

    public FieldMetadata(String columnName, String tableName, String schemaName) {
        this.columnName = columnName;
        this.tableName = tableName;
        this.schemaName = schemaName;
    }

    @Override
    public long getSize() {
        // Two bytes per char plus 16: "id", "t" and "public" give 4 + 2 + 12 + 16 = 34. A null
        // name throws NullPointerException.
        return columnName.length() * 2L + tableName.length() * 2L + schemaName.length() * 2L + 16;
    }

    /**
     * A column by its table's oid and its position in the table.
     */
    public static class Key {
        final int tableOid;
        final int positionInTable;

        public Key(int tableOid, int positionInTable) {
            this.tableOid = tableOid;
            this.positionInTable = positionInTable;
        }

        @Override
        public boolean equals(Object o) {
            // Also false for null. Only another Key with both ints equal matches.
            if (!(o instanceof Key)) {
                return false;
            }
            Key key = (Key) o;
            return tableOid == key.tableOid && positionInTable == key.positionInTable;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys always share a hash.
            return Objects.hash(tableOid, positionInTable);
        }
    }
}
