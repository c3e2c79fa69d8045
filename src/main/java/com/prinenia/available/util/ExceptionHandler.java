/*
 * Maps a failure from a JDBC operation to what happens next, depending on the connection type. A
 * DispatchConnection closes its cluster connection only when the cause is an SQLException and the
 * connection is already closed. A TafConnection that is still open, or whose failover type is
 * NONE, rethrows the failure as an SQLException. Otherwise the handler rebuilds the connection up
 * to failoverRetryCount times, waiting failoverRetryInterval seconds between attempts. The retry
 * loop ends by throwing whether or not the reconnect worked, because the failed statement is never
 * sent again.
 */
package com.prinenia.available.util;

import com.prinenia.available.taf.connection.TafConnection;
import com.prinenia.dispatcher.entity.DispatchConnection;
import com.prinenia.util.GT;
import com.prinenia.util.KBLOGGER;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

public class ExceptionHandler {

    /**
     * Any connection that is neither a DispatchConnection nor a TafConnection falls through both
     * branches, so the method returns without throwing.
     */
    public static void handleException(Connection rawConn, Exception e) throws SQLException {
        if(rawConn instanceof DispatchConnection){
            DispatchConnection dispatchConnection = (DispatchConnection) rawConn;
            if( !(e.getCause() instanceof SQLException) || !dispatchConnection.isClosed()){

            }else{
                // Runs only when the cause of e is an SQLException and the dispatch connection
                // reports itself closed. In every other case this branch returns normally.
                dispatchConnection.CloseConnectCluter();
            }
        }else if (rawConn instanceof TafConnection) {
            TafConnection tafConn = (TafConnection) rawConn;
            // Failover runs only when the connection is closed and the failover type is not NONE.
            // Otherwise the driver's SQLException (also when reflection wrapped it) is rethrown at
            // once, keeping its SQLState and vendor code.
            if ( !tafConn.isClosed() || !tafConn.failoverType.openFailover()) {
                if(KBLOGGER.isLoggable(Level.INFO)) {
                    String debugmsg = String.format("failare execute Exception: (e.getMessage={%s})", e.getMessage());
                    KBLOGGER.log(Level.INFO,debugmsg);
                }

                if (e instanceof SQLException) {
                    throw (SQLException) e;
                }
                if (e.getCause() instanceof SQLException) {
                    throw (SQLException) e.getCause();
                }
                // Any other exception is wrapped, so callers of this branch only ever receive an
                // SQLException.
                throw new SQLException(e);
            } else {
                // retryTimes is a local countdown. failoverRetryCount itself is never changed
                // here, so it can still serve as the total in the progress numbers below.
                int retryTimes = tafConn.failoverRetryCount;
                int retryInterval = tafConn.failoverRetryInterval;
                // With PRECONNECT the master and backup hosts are swapped before any retry. If the
                // swapped-in connection is open, the handler stops at once because the operation
                // cannot be replayed.
                if (tafConn.failoverMethod.compareTo(FailoverMethod.PRECONNECT) == 0) {
                    tafConn.swapConnection();
                    if(KBLOGGER.isLoggable(Level.INFO)) {
                        KBLOGGER.log(Level.INFO,"The masterHosts and backUpHosts have been swapped.");
                    }
                    if (!tafConn.isClosed()) {
                        throw new SQLException("Switched to backup connection, the backup connection is not closed, but the current operation cannot be reprocessed.", e);
                    } else if (retryTimes <= 0) {
                        throw new SQLException("Switched to backup connection, but the backup connection is unavailable and 'retries' is less than or equals 0.", e);
                    }
                }

                if (retryTimes <= 0) {
                    throw new SQLException("'retries' is less than or equals 0.", e);
                } else {
                    while (true) {
                        // The count drops before each attempt, so the logged attempt number is
                        // failoverRetryCount - retryTimes. With a count of 3 the attempts are
                        // numbered 1, 2 and 3, and retryTimes reaches 0 on the last one.
                        --retryTimes;
                        if (retryTimes < 0) {
                            break;
                        }

                        try {
                            if (tafConn.isClosed()) {
                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO,GT.tr("Rebuild connection, {0} of {1} retry.", tafConn.failoverRetryCount - retryTimes, tafConn.failoverRetryCount));
                                }
                                // The order is: close the connection, build a new main connection,
                                // then reset connection info from the master connection.
                                tafConn.close();
                                tafConn.createMainConn();
                                tafConn.resetConnInfo(tafConn.getMasterConnection());
                            }
                            if(KBLOGGER.isLoggable(Level.INFO)) {
                                KBLOGGER.log(Level.INFO,"Reconnect successful, but the current operation cannot be reprocessed.");
                            }
                            // This SQLException is thrown inside the try, so the catch below also
                            // receives it. A successful reconnect therefore reaches the caller
                            // through the isClosed check there.
                            throw new SQLException("Reconnect successful, but the current operation cannot be reprocessed.", e);
                        } catch (SQLException ei) {
                            // An open connection here means the reconnect worked, either on this
                            // attempt or before it. The caller gets an exception that says so and
                            // carries ei as its cause.
                            if (!tafConn.isClosed()) {
                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    String debugmsg = String.format("TAF SQLException: (ei.getSQLState={%s}, ei.getMessage={%s}), reconnectSuccess={true}, retryTimes={%s}", ei.getSQLState(), ei.getMessage(), tafConn.failoverRetryCount - retryTimes);
                                    KBLOGGER.log(Level.INFO,debugmsg);
                                }
                                String msg = String.format("TAF occured error: (reconnectSuccess={true}, retryTimes={%s}), SQL unable to resend.", tafConn.failoverRetryCount - retryTimes);
                                throw new SQLException(msg, ei);
                            }

                            // Zero means the last allowed attempt has just failed, so the original
                            // failure e is reported together with the latest one.
                            if (retryTimes == 0) {
                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO,"Retry maximnum times still SQLException, the first exception is [{0}], the latest exception is [{1}]",e,ei);
                                }
                                throw new SQLException(GT.tr("Retry maximnum times still SQLException, the first exception is [{0}]", e), ei);
                            }

                            try {
                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO,"{0} of {1} retry encountered an exception is [{2}].", tafConn.failoverRetryCount - retryTimes, tafConn.failoverRetryCount,ei);
                                }
                                // The interval is in seconds. It is multiplied as an int to give
                                // milliseconds.
                                Thread.sleep(retryInterval * 1000);
                            } catch (InterruptedException intex) {
                                if(KBLOGGER.isLoggable(Level.INFO)) {
                                    KBLOGGER.log(Level.INFO,"Reconnect Interval Exception is [{0}]",intex);
                                }
                                // An interrupt ends the retries; the flag is set again for the caller.
                                Thread.currentThread().interrupt();
                                throw new SQLException(GT.tr("Reconnect interrupted, the first exception is [{0}]", e), ei);
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
