/*
 * Stand-in for Crosswalk (org.xwalk.core), a whole browser engine that cannot be had here: a plain
 * stand-in with only the members tv2 calls. It fetches an http(s) page with HttpURLConnection (so
 * the proxy setting applies), reports it to the resource client and keeps its <title>; once an HTML
 * page has loaded, it asks MediaPlayerBridge's resource loading filter about the src of each <video>
 * and <source> element, resolved against the page's URL. It runs no script and renders nothing.
 */
package org.xwalk.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.chromium.media.MediaPlayerBridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XWalkView extends FrameLayout {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern MEDIA_SRC = Pattern.compile("<(?:video|source)\\b[^>]*?\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final XWalkSettings mSettings = new XWalkSettings();
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<String, Object>();
    private XWalkResourceClient mResourceClient;
    private XWalkUIClient mUIClient;
    private String mTitle = "";
    private boolean mTimersPaused = false;
    private boolean mHidden = false;
    private boolean mDestroyed = false;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadUrl(final String url) {
        if (mDestroyed || url == null || url.startsWith("javascript:")) {
            return;
        }
        if (url.equals("about:blank")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTitle = "";
                }
            });
            return;
        }
        // Only http and https are fetched; file, data and other schemes are dropped silently,
        // though Crosswalk loads them.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return;
        }
        // Loads run on separate threads and are never cancelled, so an earlier page may finish
        // last, unlike Crosswalk.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", "Mozilla/5.0 (Linux; Android) XWalkView");
                String mimeType = null;
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    String contentType = conn.getContentType();
                    mimeType = contentType == null ? null : contentType.split(";")[0].trim();
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while (in != null && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                } catch (IOException e) {
                    mimeType = null;
                }
                final String finalMimeType = mimeType;
                final String page = body == null ? "" : body;
                // A failed fetch still ends in onProgressChanged and onLoadFinished with no error
                // callback, unlike Crosswalk's onReceivedLoadError.
                final boolean loaded = body != null;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        if (finalMimeType != null && finalMimeType.equals("text/html")) {
                            Matcher m = TITLE.matcher(page);
                            mTitle = m.find() ? m.group(1).trim() : "";
                        }
                        if (mResourceClient != null) {
                            // Progress is reported once, at 100; shouldInterceptLoadRequest is
                            // never called, unlike Crosswalk, which asks it for every request.
                            mResourceClient.onProgressChanged(XWalkView.this, 100);
                            if (loaded) {
                                mResourceClient.onReceivedResponseHeaders(XWalkView.this,
                                        new XWalkWebResourceRequest(Uri.parse(url), headers),
                                        new XWalkWebResourceResponse(finalMimeType));
                            }
                            mResourceClient.onLoadFinished(XWalkView.this, url);
                        }
                        if ("text/html".equals(finalMimeType)) {
                            askMediaFilter(url, page);
                        }
                    }
                });
            }
        }, "XWalkView").start();
    }

    /** Reports each media src of the page to the filter, as the engine's player does when the page's video loads. */
    private void askMediaFilter(String pageUrl, String page) {
        MediaPlayerBridge.ResourceLoadingFilter filter = MediaPlayerBridge.getResourceLoadingFilter();
        Matcher m = MEDIA_SRC.matcher(page);
        while (filter != null && m.find()) {
            try {
                filter.shouldOverrideResourceLoading(null, getContext(), Uri.parse(new URL(new URL(pageUrl), m.group(1)).toString()));
            } catch (MalformedURLException e) {
                // a src that can't be resolved is not loaded
            }
        }
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        // Stored only: this stub never calls the UI client, while Crosswalk reports dialogs,
        // console messages and fullscreen changes to it.
        mUIClient = client;
    }

    public String getTitle() {
        return mTitle;
    }

    public void pauseTimers() {
        mTimersPaused = true;
    }

    public void onHide() {
        mHidden = true;
    }

    public void resumeTimers() {
        mTimersPaused = false;
    }

    public void onShow() {
        mHidden = false;
    }

    public void clearCache(boolean includeDiskFiles) {
        // Only blanks the title; no cache is cleared, unlike Crosswalk.
        mTitle = "";
    }

    public void clearMatches() {
    }

    public void clearSslPreferences() {
    }

    public void clearFormData() {
    }

    public void onDestroy() {
        mDestroyed = true;
        mJavascriptInterfaces.clear();
        mResourceClient = null;
        mUIClient = null;
    }
}
