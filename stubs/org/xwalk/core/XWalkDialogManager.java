/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


public class XWalkDialogManager {
}
