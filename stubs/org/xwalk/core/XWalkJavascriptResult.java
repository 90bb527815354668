/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


/** The answer to a page's alert, confirm or prompt; the page's script waits until one is given. */
public interface XWalkJavascriptResult {
    void confirm();

    void cancel();
}
