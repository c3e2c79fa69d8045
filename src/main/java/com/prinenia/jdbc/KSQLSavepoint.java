/*
 * Wraps a pgjdbc savepoint and refuses its id and name once invalidate has been called, throwing
 * KSQLException with INVALID_PARAMETER_VALUE instead of asking pgjdbc.
 */
package com.prinenia.jdbc;

import com.prinenia.util.KSQLException;
import com.prinenia.util.KSQLState;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint made by a KbConnection, over pgjdbc's.
 */
public class KSQLSavepoint implements Savepoint, Cloneable {
    final Savepoint savepoint;
    private boolean isValid = true;

    public KSQLSavepoint(Savepoint savepoint) {
        this.savepoint = savepoint;
    }

    private void checkValid() throws SQLException {
        if (!isValid) {
            throw new KSQLException("Cannot reference a savepoint after it has been released.",
                    KSQLState.INVALID_PARAMETER_VALUE);
        }
    }

    @Override
    public int getSavepointId() throws SQLException {
        checkValid();
        return savepoint.getSavepointId();
    }

    @Override
    public String getSavepointName() throws SQLException {
        checkValid();
        return savepoint.getSavepointName();
    }

    /**
     * One-way: nothing in this class sets the flag back to true.
     */
    public void invalidate() {
        isValid = false;
    }

    /**
     * A shallow copy that shares the pgjdbc savepoint but has its own isValid flag, so
     * invalidating one copy leaves the other usable.
     */
    @Override
    public KSQLSavepoint clone() {
        try {
            return (KSQLSavepoint) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
