/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that cannot
 * run here: a plain stand-in with only the members tv2 calls.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * The stub player stores no lock listener and never calls one.
 */
public interface LockClickListener {
    void onClick(View view, boolean lock);
}
