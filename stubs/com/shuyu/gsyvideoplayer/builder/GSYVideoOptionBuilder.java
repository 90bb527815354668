/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that cannot
 * run here: a plain stand-in with only the members tv2 calls.
 */
package com.shuyu.gsyvideoplayer.builder;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.Map;

/** Keeps the options; build hands url, headers, title and listeners to the player. */
public class GSYVideoOptionBuilder {
    /**
     * The seven flags are stored but never read, so they change nothing. build passes only url,
     * headers, title, callback and lock listener to setUp, whereas the real builder applies every
     * option to the player.
     */
    private boolean mTouchWiget, mRotateViewAuto, mLockLand, mAutoFullWithSize, mShowFullAnimation, mNeedLockFull, mCacheWithPlay;
    private String mUrl;
    private Map<String, String> mMapHeadData;
    private String mVideoTitle;
    private GSYSampleCallBack mVideoAllCallBack;
    private LockClickListener mLockClickListener;

    public GSYVideoOptionBuilder setIsTouchWiget(boolean value) {
        mTouchWiget = value;
        return this;
    }

    public GSYVideoOptionBuilder setRotateViewAuto(boolean value) {
        mRotateViewAuto = value;
        return this;
    }

    public GSYVideoOptionBuilder setLockLand(boolean value) {
        mLockLand = value;
        return this;
    }

    public GSYVideoOptionBuilder setAutoFullWithSize(boolean value) {
        mAutoFullWithSize = value;
        return this;
    }

    public GSYVideoOptionBuilder setShowFullAnimation(boolean value) {
        mShowFullAnimation = value;
        return this;
    }

    public GSYVideoOptionBuilder setNeedLockFull(boolean value) {
        mNeedLockFull = value;
        return this;
    }

    public GSYVideoOptionBuilder setCacheWithPlay(boolean value) {
        mCacheWithPlay = value;
        return this;
    }

    public GSYVideoOptionBuilder setUrl(String url) {
        mUrl = url;
        return this;
    }

    public GSYVideoOptionBuilder setMapHeadData(Map<String, String> headers) {
        mMapHeadData = headers;
        return this;
    }

    public GSYVideoOptionBuilder setVideoTitle(String title) {
        mVideoTitle = title;
        return this;
    }

    public GSYVideoOptionBuilder setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
        return this;
    }

    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
        return this;
    }

    public void build(StandardGSYVideoPlayer player) {
        player.setUp(mUrl, mMapHeadData, mVideoTitle, mVideoAllCallBack, mLockClickListener);
    }
}
