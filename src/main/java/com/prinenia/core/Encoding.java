package com.prinenia.core;

import java.nio.charset.Charset;

/**
 * The connection's character encoding; pgjdbc's Encoding for a given charset.
 */
public class Encoding extends org.postgresql.core.Encoding {

    /**
     * Encoding and decoding are inherited; this only gives the driver its own type.
     */
    public Encoding(Charset charset) {
        super(charset);
    }
}
