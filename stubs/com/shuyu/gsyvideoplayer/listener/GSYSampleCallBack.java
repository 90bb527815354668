/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that cannot
 * run here: a plain stand-in with only the members tv2 calls.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Both methods do nothing; the stub player calls only onPrepared.
 */
public class GSYSampleCallBack {
    public void onPrepared(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }
}
