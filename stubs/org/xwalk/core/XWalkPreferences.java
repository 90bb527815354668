/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    private static final Map<String, Boolean> VALUES = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        // Only stored; remote debugging is never actually enabled.
        VALUES.put(key, enabled);
    }
}
