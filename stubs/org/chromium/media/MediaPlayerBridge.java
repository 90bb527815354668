/*
 * Stand-in for org.chromium.media.MediaPlayerBridge, part of Crosswalk (a whole browser engine that
 * cannot be had here): keeps the filter; the stand-in engine plays no media, so it is never asked.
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

    public static class ResourceLoadingFilter {
        public boolean shouldOverrideResourceLoading(MediaPlayer mediaPlayer, Context context, Uri uri) {
            return false;
        }
    }
}
