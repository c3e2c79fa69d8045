/*
 * Sends the driver's log calls to one java.util.logging logger. The static block switches that
 * logger off unless the logging configuration sets its level.
 */
package com.prinenia.util;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The driver's logger, "com.prinenia". It is silent unless the logging configuration sets a
 * level for it (com.prinenia.level).
 */
public class KBLOGGER {
    private static final Logger LOGGER = Logger.getLogger("com.prinenia");

    static {
        // Any configured level leaves the logger to the normal configuration; when none is set,
        // every isLoggable call answers false.
        if (LogManager.getLogManager().getProperty("com.prinenia.level") == null) {
            LOGGER.setLevel(Level.OFF);
        }
    }

    public static boolean isLoggable(Level level) {
        return LOGGER.isLoggable(level);
    }

    public static void log(Level level, String msg) {
        LOGGER.log(level, msg);
    }

    public static void log(Level level, String msg, Object... params) {
        LOGGER.log(level, msg, params);
    }

    public static void log(Level level, Throwable thrown) {
        // A null throwable logs a null message with no exception.
        LOGGER.log(level, thrown == null ? null : thrown.getMessage(), thrown);
    }

    public static void log(Level level, String msg, Throwable thrown) {
        LOGGER.log(level, msg, thrown);
    }
}
