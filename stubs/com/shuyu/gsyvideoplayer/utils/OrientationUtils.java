/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that cannot
 * run here: a plain stand-in with only the members tv2 calls.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Only flips flags; it never rotates the activity as the real class does.
 */
public class OrientationUtils {
    private final Activity mActivity;
    private boolean mEnable = true;
    private boolean mLandscape = false;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        mActivity = activity;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public void resolveByClick() {
        mLandscape = !mLandscape;
    }

    public int backToProtVideo() {
        mLandscape = false;
        return 0;
    }

    public void releaseListener() {
        mEnable = false;
    }
}
