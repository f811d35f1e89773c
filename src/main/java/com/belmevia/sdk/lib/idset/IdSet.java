/*
 * One shared, process-wide HashSet of strings, reached through getInstance.
 */
package com.belmevia.sdk.lib.idset;

import java.util.HashSet;

public class IdSet extends HashSet<String> {
    private static IdSet instance = new IdSet();

    public static IdSet getInstance() {
        return instance;
    }
}
