/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls.
 */
package org.xwalk.core;


import android.net.Uri;

import java.util.Map;

public class XWalkWebResourceRequest {
    private final Uri mUrl;
    private final Map<String, String> mHeaders;

    public XWalkWebResourceRequest(Uri url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public Uri getUrl() {
        return mUrl;
    }

    public Map<String, String> getRequestHeaders() {
        return mHeaders;
    }
}
