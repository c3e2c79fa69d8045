package com.prinenia.core;

/**
 * A server version, as a number such as 150020 for 15.20.
 */
public interface Version {

    /**
     * The major version is multiplied by 10000 and the minor added: 15.20 gives 15 * 10000 + 20 =
     * 150020.
     */
    int getVersionNum();
}
