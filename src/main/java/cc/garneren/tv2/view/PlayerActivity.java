/*
 * Video player screen that plays one stream described by a JSON string passed in the data extra.
 * onCreate reads title, url and an optional headers object, builds a GSY standard player from them
 * and starts playback at once; any failure while reading or building closes the screen. isPlay,
 * set once the player reports it is prepared, gates rotation handling and release. isPause follows
 * onPause and onResume, so configuration changes are ignored while paused. Back toggles an exit
 * dialog instead of leaving.
 */
package cc.garneren.tv2.view;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;

import cc.garneren.tv2.R;
import cc.garneren.tv2.view.widget.PlayerExitDialog;

import com.alibaba.fastjson.JSONObject;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlayerActivity extends BaseActivity {
    // 意图传参key:
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_HEADERS = "headers";
    // 视频信息
    private String mTitle = null;
    private String mUrl = null;
    private Map<String, String> mHeaders;

    /**
     * isPlay becomes true in onPrepared and is never reset; isPause mirrors the pause and resume
     * lifecycle.
     */
    private boolean isPlay = false;
    private boolean isPause = false;

    StandardGSYVideoPlayer videoPlayer;
    private PlayerExitDialog exitDialog;

    OrientationUtils orientationUtils;

    private boolean isTransition = false;
    private Transition transition;

    //////////////////////////////////////// 生命周期方法 ////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoPlayer = findViewById(R.id.video_player);
        try {
            // A missing or malformed extra throws here or on the following lines. The catch below
            // then finishes the activity and leaves exitDialog null.
            JSONObject dataJsonObject = JSONObject.parseObject(getIntent().getStringExtra(EXTRA_DATA));
            mTitle = dataJsonObject.getString(EXTRA_TITLE);
            mUrl = dataJsonObject.getString(EXTRA_URL);
            mHeaders = new HashMap<>();
            // Each header value is read back with getString, so a value given as a JSON number is
            // passed on as its text. With no headers key or a null headers value, the map stays
            // empty and is still handed to the player.
            if (dataJsonObject.containsKey(EXTRA_HEADERS)) {
                JSONObject headersJsonObject = dataJsonObject.getJSONObject(EXTRA_HEADERS);
                if (headersJsonObject != null) {
                    Set<String> keys = headersJsonObject.keySet();
                    for (String key : keys) {
                        mHeaders.put(key, headersJsonObject.getString(key));
                    }
                }
            }
            initVideoPlayer(); // 初始化播放器
            exitDialog = new PlayerExitDialog(this);
        } catch (Exception e) {
            finish(); // 终止页面
        }
    }

    // 初始化视频播放器
    private void initVideoPlayer() {
        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        // The rotation helper was just disabled and stays so until onPrepared, so the screen
        // cannot turn before the stream is ready. Caching is off, so each play requests the url
        // with the given headers directly.
        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder().setIsTouchWiget(true) // 这个是在全屏或小屏之间切换控制时是否触碰有效，自定义了全屏、小屏按钮时可以设true
                .setRotateViewAuto(false) // 根据设定，是否自动旋转
                .setLockLand(false)
                .setAutoFullWithSize(true) // 是否按照视频大小全屏
                .setShowFullAnimation(false) // 全屏动画
                .setNeedLockFull(true)
                .setCacheWithPlay(false) // 是否使用缓存
                .setUrl(mUrl) // 设置播放URL
                .setMapHeadData(mHeaders) // 设置请求头
                .setVideoTitle(mTitle) // 设置标题
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        //开始播放了才能旋转和全屏
                        orientationUtils.setEnable(true);
                        // Setting isPlay here is what later lets onDestroy release the player and
                        // onConfigurationChanged forward rotations to it.
                        isPlay = true;
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        if (orientationUtils != null) {
                            orientationUtils.backToProtVideo();
                        }
                    }
                }).setLockClickListener(new LockClickListener() {
                    @Override
                    public void onClick(View view, boolean lock) {
                        // Locking the controls disables the rotation helper and unlocking enables
                        // it again, so a locked screen keeps its current orientation.
                        if (orientationUtils != null) {
                            //配合下方的onConfigurationChanged
                            orientationUtils.setEnable(!lock);
                        }
                    }
                });
        gsyVideoOption.build(videoPlayer);

        //设置全屏按键功能
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The helper switches orientation first, and only then does the player open its
                // fullscreen window.
                orientationUtils.resolveByClick();
                videoPlayer.startWindowFullscreen(PlayerActivity.this, true, true);
            }
        });

        // 自动开始播放
        videoPlayer.getStartButton().performClick();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // getCurrentPlayer returns the fullscreen player while one is open, so the visible
        // instance is the one paused.
        videoPlayer.getCurrentPlayer().onVideoPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        // The current player is resumed before the superclass call, and isPause is cleared
        // afterwards.
        videoPlayer.getCurrentPlayer().onVideoResume(false);
        super.onResume();
        isPause = false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        // The player is released only after it has reported prepared; if the stream never
        // prepared, this step is skipped.
        if (isPlay) {
            videoPlayer.getCurrentPlayer().release();
        }
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    /**
     * 横竖屏切换的回调
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation is forwarded only while the video is playing and not paused; before
        // preparation, or while paused, the change is ignored.
        if (isPlay && !isPause) {
            videoPlayer.onConfigurationChanged(this, newConfig, orientationUtils, true, true);
        }
    }

    @Override
    public void onBackPressed() {
        // exitDialog is null when onCreate failed, and then back does nothing. Otherwise back only
        // toggles the dialog and never calls the superclass, so leaving the screen is left to the
        // dialog.
        if (exitDialog == null) {
            return;
        }
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else {
            exitDialog.show();
        }
    }
}
