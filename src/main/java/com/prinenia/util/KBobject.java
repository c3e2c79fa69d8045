package com.prinenia.util;

import org.postgresql.util.PGobject;

/**
 * A value of a server type the driver has no class for: its type name and its text.
 */
public class KBobject extends PGobject {
}
