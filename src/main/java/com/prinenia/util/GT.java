/*
 * Fills {0}-style placeholders with MessageFormat; without arguments, the message comes back
 * untouched.
 */
package com.prinenia.util;

import java.text.MessageFormat;

/**
 * Formats the driver's messages.
 */
public class GT {

    public static String tr(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        return MessageFormat.format(message, args);
    }
}
