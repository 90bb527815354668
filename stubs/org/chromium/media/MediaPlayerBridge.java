/*
 * Stand-in for org.chromium.media.MediaPlayerBridge, part of Crosswalk (a whole browser engine that
 * cannot be had here): keeps the filter, which the stand-in XWalkView asks about each <video> and
 * <source> src of a loaded HTML page, as the engine's media player does when a page's video loads.
 */
package org.chromium.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class MediaPlayerBridge {
    private static ResourceLoadingFilter sResourceLoadingFilter;

    public static void setResourceLoadingFilter(ResourceLoadingFilter filter) {
        sResourceLoadingFilter = filter;
    }

    public static ResourceLoadingFilter getResourceLoadingFilter() {
        return sResourceLoadingFilter;
    }

    public static class ResourceLoadingFilter {
        public boolean shouldOverrideResourceLoading(MediaPlayer mediaPlayer, Context context, Uri uri) {
            return false;
        }
    }
}
