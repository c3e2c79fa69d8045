/*
 * Logs a message with the class name and line number of whoever called logLineInfo.
 */
package com.prinenia.util;

import java.util.logging.Level;

/**
 * Logs the class and line of its caller.
 */
public class TraceLogger {

    public static void logLineInfo(Level level, String info) {
        if (!KBLOGGER.isLoggable(level)) {
            return;
        }
        // Index 0 is logLineInfo itself, so index 1 is its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        KBLOGGER.log(level, "{0} at {1}:{2}", info, caller.getClassName(), caller.getLineNumber());
    }
}
