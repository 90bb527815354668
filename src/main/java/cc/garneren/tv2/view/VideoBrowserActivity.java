/*
 * Opens a web page in a Crosswalk view, watches what the page loads for a video stream, and hands
 * the first stream it finds to PlayerActivity. The page URL and a JSON description of the video
 * arrive in the launching intent. Setup of the view waits until the XWalkActivityDelegate reports
 * the runtime ready. Three hooks find a stream: the media player resource filter, response MIME
 * types, and a body check for plain-text responses. All of them go through tryToPlayVideo, whose
 * messagePosted flag lets one message reach the handler, which saves play history, starts the
 * player and finishes. Remote key presses become JavaScript calls on a wanVideo object in the
 * page.
 */
package cc.garneren.tv2.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.db.PlayHistory;
import cc.garneren.tv2.db.PlayHistoryDao;
import cc.garneren.tv2.util.AssetsHelper;
import cc.garneren.tv2.util.DateUtils;
import cc.garneren.tv2.util.HttpHelper;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.chromium.media.MediaPlayerBridge;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class VideoBrowserActivity extends BaseActivity {
    public static final String TAG = VideoBrowserActivity.class.getSimpleName();

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DATA = "data";

    /**
     * Accepted values of EXTRA_TYPE. Any other value, including the default 0 when the extra is
     * absent, makes onCreate call finish().
     */
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_VIDEOSTORE = 2;
    public static final int TYPE_HISTORY = 3;
    public static final int TYPE_LIVE = 4;
    public static final int TYPE_RECOMMEND = 5;

    TextView loadingProgress;
    TextView loadingTips;

    XWalkView walkView;
    View loadingView;

    /**
     * Created in onCreate. isXWalkReady reads it, so the lifecycle and key methods that check
     * readiness rely on onCreate having run.
     */
    private XWalkActivityDelegate mActivityDelegate;
    private int mType = 0;
    private String mPageurl;
    private JSONObject mVideoInfo;

    /**
     * Run through the delegate's cancel command when the Crosswalk runtime cannot be made ready,
     * so the activity closes instead of showing an unusable view.
     */
    protected void onXWalkFailed() {
        finish();
    }

    public boolean isXWalkReady() {
        return mActivityDelegate.isXWalkReady();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Runnable cancelCommand = new Runnable() {
            @Override
            public void run() {
                onXWalkFailed();
            }
        };

        Runnable completeCommand = new Runnable() {
            @Override
            public void run() {
                onXWalkReady();
            }
        };
        // The delegate runs completeCommand once the runtime is ready, and onXWalkReady then uses
        // walkView. The findViewById calls below therefore have to fill the fields before that
        // callback can use them.
        mActivityDelegate = new XWalkActivityDelegate(this, cancelCommand, completeCommand);
        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, true);
        setContentView(R.layout.activity_video_browser);

        walkView = findViewById(R.id.browser_walkview);
        loadingView = findViewById(R.id.browser_loading_view);
        loadingProgress = findViewById(R.id.browser_loading_progress);
        loadingTips = findViewById(R.id.browser_loading_tips);

        Intent intent = getIntent();

        // Any exception from parsing EXTRA_DATA or reading "pageurl" finishes the activity and
        // returns before the exit dialog is built.
        try {
            mType = intent.getIntExtra(EXTRA_TYPE, 0);
            if (mType != TYPE_SEARCH && mType != TYPE_VIDEOSTORE && mType != TYPE_HISTORY && mType != TYPE_LIVE && mType != TYPE_RECOMMEND) {
                finish();
            }

            mVideoInfo = JSONObject.parseObject(intent.getStringExtra(EXTRA_DATA));

            // All five types read the same "pageurl" key. The last three also log the whole JSON.
            if (mType == TYPE_SEARCH) {
                mPageurl = mVideoInfo.getString("pageurl");

            } else if (mType == TYPE_VIDEOSTORE) {
                mPageurl = mVideoInfo.getString("pageurl");

            } else if (mType == TYPE_HISTORY) {
                Log.i(TAG, "mVideoInfo=" + mVideoInfo.toJSONString());
                mPageurl = mVideoInfo.getString("pageurl");

            } else if (mType == TYPE_LIVE) {
                Log.i(TAG, "mVideoInfo=" + mVideoInfo.toJSONString());
                mPageurl = mVideoInfo.getString("pageurl");

            } else if (mType == TYPE_RECOMMEND) {
                Log.i(TAG, "mVideoInfo=" + mVideoInfo.toJSONString());
                mPageurl = mVideoInfo.getString("pageurl");
            }

        } catch (Exception e) {
            finish();
            return;
        }

        // dispatchKeyEvent shows this dialog for the back and up keys.
        initExitDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityDelegate.onResume();
        // onPause暂停的计时器和隐藏的页面在返回时恢复
        if (isXWalkReady() && walkView != null) {
            walkView.resumeTimers();
            walkView.onShow();
        }
    }

    /**
     * Called by the delegate's complete command. It starts loading mPageurl, then enables
     * JavaScript and wide-viewport overview mode and allows file and content access, while denying
     * file URLs access to other files or origins. After that it installs the hooks that look for a
     * stream.
     */
    protected void onXWalkReady() {
        walkView.setDrawingCacheEnabled(false);
        walkView.setWillNotCacheDrawing(true);

        walkView.loadUrl(mPageurl);

        XWalkSettings settings = walkView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);

        // Every URL the page's media player tries to open is offered to tryToPlayVideo without
        // request headers. The filter still returns the default decision, so the page's own player
        // keeps loading.
        MediaPlayerBridge.setResourceLoadingFilter(new MediaPlayerBridge.ResourceLoadingFilter() {
            @Override
            public boolean shouldOverrideResourceLoading(MediaPlayer mp, Context context, Uri url) {
                tryToPlayVideo(url.toString(), null);
                return super.shouldOverrideResourceLoading(mp, context, url);
            }
        });

        // Makes WebJSInterface's methods callable from page script under the name "wan23".
        walkView.addJavascriptInterface(new WebJSInterface(), WebJSInterface.SCOPE);
        walkView.setResourceClient(new XWalkResourceClient(walkView) {

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
                // Shows the load progress as a percentage, for example "42%" when
                // progressInPercent is 42.
                loadingProgress.setText(progressInPercent + "%");
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                return super.shouldInterceptLoadRequest(view, request);
            }

            @Override
            public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request, XWalkWebResourceResponse response) {
                super.onReceivedResponseHeaders(view, request, response);

                // The decision uses only the response MIME type and, for plain text, the URL
                // ending or the body.
                String url = request.getUrl().toString();
                String mimeType = response.getMimeType();
                Log.i("onReceivedHeaders", "mimeType=" + mimeType + "\n" + url);
                if (mimeType == null) { // 没有内容类型：无从判断是否视频流
                    return;
                }
                if (mimeType.startsWith("video/")) {
                    tryToPlayVideo(url, request.getRequestHeaders());

                } else if (mimeType.equals("application/vnd.apple.mpegurl") || mimeType.equals("application/vnd.apple.mpegURL") || mimeType.equals("application/x-mpegURL") || mimeType.equals("application/x-mpegurl")) {
                    // Exact match on four spellings of the HLS playlist type. The messagePosted
                    // check skips the call once a stream has been sent.
                    if (!messagePosted) {
                        tryToPlayVideo(url, request.getRequestHeaders());
                    }

                } else if (mimeType.equals("text/plain")) {
                    // A text/plain response is treated as a playlist directly when its URL ends in
                    // ".m3u8". Otherwise its body is fetched again and checked.
                    if (!messagePosted) {
                        if (url.endsWith(".m3u8")) {
                            tryToPlayVideo(url, request.getRequestHeaders());
                        } else {
                            // Plain-text responses may still be playlists; inspect the body
                            checkM3u8Url(url, request.getRequestHeaders());
                        }
                    }
                }


            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
                // Once a page finishes loading, the tip text changes and the asset wan23video.js
                // is read and passed to loadUrl. If the read returns null, nothing is injected.
                loadingTips.setText(R.string.tip_browser_video_loading);

                String scriptJs = AssetsHelper.readFile(VideoBrowserActivity.this, "wan23video.js");
                if (scriptJs != null)
                    walkView.loadUrl(scriptJs);
            }
        });

        walkView.setUIClient(new XWalkUIClient(walkView) {
            @Override
            public void onJavascriptCloseWindow(XWalkView view) {
                super.onJavascriptCloseWindow(view);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
                super.onPageLoadStopped(view, url, status);
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
                super.onFullscreenToggled(view, enterFullscreen);
            }

            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
            }

            @Override
            public void onRequestFocus(XWalkView view) {
                super.onRequestFocus(view);
            }

            // Alerts, confirms and prompts are answered at once (alert confirmed, confirm and prompt
            // cancelled) and marked as handled, so no dialog ever covers the video page and the
            // page's script goes on.
            @Override
            public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
                result.cancel();
                return true;
            }

        });

    }


    /**
     * Fetches the URL again with the same request headers and reads the whole body as a string.
     * Only a body starting with "#EXTM3U" is handed to tryToPlayVideo. A failed request or any
     * exception is ignored, so the page keeps running and later resources can still be caught.
     */
    private void checkM3u8Url(final String url, final Map<String, String> requestHeaders) {
        try {
            HttpHelper.get(url, requestHeaders, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.body().string().startsWith("#EXTM3U")) {
                        Log.i(TAG, "M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8M3U8");

                        // This can run on the HTTP callback's thread. Because tryToPlayVideo is
                        // synchronized, this call and the web view hooks cannot both pass the
                        // messagePosted check.
                        tryToPlayVideo(url, requestHeaders);
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    /**
     * Set once and never reset, so only the first stream detected in this activity instance
     * reaches the handler.
     */
    private boolean messagePosted = false;

    /**
     * Builds the payload for PlayerActivity. With url "x.m3u8" and a single Referer header, the
     * payload is {"url":"x.m3u8","headers":{"Referer":…}}. When no headers are given, the
     * "headers" key is left out. The check and set of messagePosted happen inside this
     * synchronized method, so a second caller sees true and posts nothing.
     */
    private synchronized void tryToPlayVideo(String url, Map<String, String> requestHeaders) {
        JSONObject headersJo = null;
        if (requestHeaders != null) {
            headersJo = new JSONObject();
            for (String k : requestHeaders.keySet())
                headersJo.put(k, requestHeaders.get(k));
        }

        Message message = new Message();
        message.what = 1;

        JSONObject jo = new JSONObject();
        jo.put("url", url);
        if (headersJo != null)
            jo.put("headers", headersJo);

        message.obj = jo;
        if (!messagePosted) {
            messagePosted = true;
            handler.sendMessage(message);
        }
    }


    /**
     * Bound to the thread that constructs the activity, so the handling below runs there rather
     * than on the thread that detected the stream.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                JSONObject jo = (JSONObject) msg.obj;
                if (jo != null) {
                    String title = "";
                    // The title comes from walkView after the about:blank load is requested. It
                    // stays empty if the runtime is not ready. The title is added to the payload
                    // as "title".
                    if (isXWalkReady()) {
                        walkView.loadUrl("about:blank");
                        title = walkView.getTitle();
                    }

                    // History is written before PlayerActivity starts. Both branches then finish
                    // this activity, so the browser never stays open behind the player.
                    saveHistory();

                    Intent intent = new Intent(VideoBrowserActivity.this, PlayerActivity.class);
                    jo.put("title", title);
                    intent.putExtra(PlayerActivity.EXTRA_DATA, jo.toJSONString());
                    startActivity(intent);
                } else {
                    // A message without a payload shows the failure tip instead of starting the
                    // player.
                    toast(R.string.tip_browser_video_loading_failed);
                }
                finish();
            }
        }
    };

    /**
     * Records the page in play history in one of three ways. TYPE_HISTORY updates the existing row
     * by the "id" in mVideoInfo and refreshes its timestamp. The other types first delete every
     * row with the same page URL, so a page is stored once, then insert a new row with the whole
     * mVideoInfo as its data.
     */
    private void saveHistory() {
        PlayHistoryDao playHistoryDao = TVApplication.getInstance().getDaoSession().getPlayHistoryDao();

        if (mType == TYPE_HISTORY) {
            PlayHistory rec = new PlayHistory();
            rec.setId(mVideoInfo.getLongValue("id"));
            rec.setType(mVideoInfo.getIntValue("type"));
            rec.setData(mVideoInfo.getString("data"));
            rec.setTitle(mVideoInfo.getString("title"));
            rec.setPageurl(mPageurl);
            rec.setYmdhms(DateUtils.getYmdhms());

            playHistoryDao.update(rec);

        } else if (mType == TYPE_VIDEOSTORE) {
            playHistoryDao.queryBuilder()
                    .where(PlayHistoryDao.Properties.Pageurl.eq(mPageurl))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            String title = mVideoInfo.getString("title");
            // For a store entry with episodeid greater than zero, the formatted episode string is
            // appended. For example, title "Show" with episodeid 3 gets the tip string formatted
            // with "3" added after it.
            if (mVideoInfo.getIntValue("episodeid") > 0) {
                title += String.format(getResources().getString(R.string.tip_videostore_episodeid), mVideoInfo.getString("episodeid"));
            }

            PlayHistory rec = new PlayHistory();
            rec.setType(mType);
            rec.setData(mVideoInfo.toJSONString());
            rec.setTitle(title);
            rec.setPageurl(mPageurl);
            rec.setYmdhms(DateUtils.getYmdhms());

            playHistoryDao.insert(rec);

        } else {
            playHistoryDao.queryBuilder()
                    .where(PlayHistoryDao.Properties.Pageurl.eq(mPageurl))
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            PlayHistory rec = new PlayHistory();
            rec.setType(mType);
            rec.setData(mVideoInfo.toJSONString());
            rec.setTitle(mVideoInfo.getString("title"));
            rec.setPageurl(mPageurl);
            rec.setYmdhms(DateUtils.getYmdhms());

            playHistoryDao.insert(rec);
        }
    }


    /**
     * Methods the page script can call as wan23.playSuccess() and wan23.playError(). Both only
     * write to the log.
     */
    class WebJSInterface {
        public static final String SCOPE = "wan23";

        @JavascriptInterface
        public void playSuccess() {
            Log.i(WebJSInterface.class.getSimpleName(), "playSuccess");

            Log.i(TAG, "成功播放");


        }

        @JavascriptInterface
        public void playError() {
            Log.i(WebJSInterface.class.getSimpleName(), "playError");
        }
    }

    private AlertDialog exitDialog;

    /**
     * The dialog cannot be dismissed by back or by touching outside it. "Exit" closes the
     * activity. "Cancel" asks the page's wanVideo object to go fullscreen again and closes the
     * dialog.
     */
    private void initExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoBrowserActivity.this);
        builder.setTitle(R.string.tit_exit);
        builder.setCancelable(false);
        builder.setMessage(R.string.msg_is_or_not_exit);
        builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
                finish();
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                walkView.loadUrl("javascript:wanVideo.fullscreen();");
                exitDialog.dismiss();
            }
        });

        exitDialog = builder.create();
    }

    @Override
    protected void onPause() {
        // Stops JavaScript timers and hides the page while the activity is paused. onResume undoes
        // both when the runtime is ready.
        if (isXWalkReady() && walkView != null) {
            walkView.pauseTimers();
            walkView.onHide();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears the cache (including disk files, because of the true argument), form data, SSL
        // choices and focus before destroying the view. Setting walkView to null makes the later
        // walkView checks skip the view.
        if (isXWalkReady() && walkView != null) {
            walkView.clearCache(true);
            walkView.clearDisappearingChildren();
            walkView.clearAnimation();
            walkView.clearMatches();
            walkView.clearSslPreferences();
            walkView.clearFormData();
            walkView.clearFocus();


            walkView.onDestroy();
            walkView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are handled only when the runtime is ready, and only on key down. Back and D-pad up
        // open the exit dialog and consume the event. Center, left and right call playOrPause,
        // back and forward on the page's wanVideo object, and the event still goes on to the
        // default dispatch.
        if (isXWalkReady() && walkView != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    exitDialog.show();
                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    walkView.loadUrl("javascript:wanVideo.playOrPause();");

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    walkView.loadUrl("javascript:wanVideo.back();");

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    walkView.loadUrl("javascript:wanVideo.forward();");
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

}
