/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


import java.util.HashMap;
import java.util.Map;

/** Keeps what it is set to; the stand-in engine reads none of it. */
public class XWalkSettings {
    private final Map<String, Boolean> mValues = new HashMap<String, Boolean>();

    public void setLoadWithOverviewMode(boolean value) {
        mValues.put("loadWithOverviewMode", value);
    }

    public void setUseWideViewPort(boolean value) {
        mValues.put("useWideViewPort", value);
    }

    public void setJavaScriptEnabled(boolean value) {
        mValues.put("javaScriptEnabled", value);
    }

    public void setAllowUniversalAccessFromFileURLs(boolean value) {
        mValues.put("allowUniversalAccessFromFileURLs", value);
    }

    public void setAllowContentAccess(boolean value) {
        mValues.put("allowContentAccess", value);
    }

    public void setAllowFileAccessFromFileURLs(boolean value) {
        mValues.put("allowFileAccessFromFileURLs", value);
    }

    public void setAllowFileAccess(boolean value) {
        mValues.put("allowFileAccess", value);
    }
}
