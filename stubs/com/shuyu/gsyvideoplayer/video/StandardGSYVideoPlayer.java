/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), a video player and renderer that cannot
 * run here: a plain stand-in with only the members tv2 calls.
 */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Map;

/** Shows the title, a start and a fullscreen button; "playing" shows the title and url. */
public class StandardGSYVideoPlayer extends FrameLayout {
    /**
     * No media is decoded. The start button only marks the state playing, shows title and url, and
     * calls onPrepared. Pause, resume and release just move mState among these three constants,
     * and the headers are stored but never used.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;

    private final TextView mTitleView;
    private final Button mStartButton;
    private final Button mFullscreenButton;
    private String mUrl;
    private Map<String, String> mHeaders;
    private String mTitle;
    private GSYSampleCallBack mCallBack;
    private int mState = STATE_NORMAL;
    private boolean mFullscreen = false;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(0xffffffff);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LinearLayout bar = new LinearLayout(context);
        mStartButton = new Button(context);
        mStartButton.setText("播放");
        mFullscreenButton = new Button(context);
        mFullscreenButton.setText("全屏");
        bar.addView(mStartButton);
        bar.addView(mFullscreenButton);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mState = STATE_PLAYING;
                mTitleView.setText(mTitle + "\n" + mUrl);
                if (mCallBack != null) {
                    mCallBack.onPrepared(mUrl);
                }
            }
        });
    }

    public void setUp(String url, Map<String, String> headers, String title, GSYSampleCallBack callBack, LockClickListener lockClickListener) {
        mUrl = url;
        mHeaders = headers;
        mTitle = title;
        mCallBack = callBack;
        mTitleView.setText(title);
    }

    public View getStartButton() {
        return mStartButton;
    }

    public View getFullscreenButton() {
        return mFullscreenButton;
    }

    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void onVideoPause() {
        if (mState == STATE_PLAYING) {
            mState = STATE_PAUSE;
        }
    }

    public void onVideoResume(boolean seek) {
        if (mState == STATE_PAUSE) {
            mState = STATE_PLAYING;
        }
    }

    public void release() {
        mState = STATE_NORMAL;
    }

    /**
     * Returns this and only sets a flag, whereas the real method builds a separate fullscreen
     * player and returns it.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        mFullscreen = true;
        return this;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils, boolean hideActionBar, boolean hideStatusBar) {
        mFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
