/*
 * Shows the page passed in the launching intent inside a Crosswalk XWalkView. onCreate builds an
 * XWalkActivityDelegate whose two callbacks decide the path. When the runtime is ready,
 * onXWalkReady loads the stored URL, configures the view and attaches a JavaScript bridge and
 * clients. When set-up is cancelled, the activity finishes. The pause, resume and destroy hooks
 * touch the view only when isXWalkReady() is true and walkView is set. Back always asks for
 * confirmation through a dialog built up front.
 */
package cc.garneren.tv2.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import cc.garneren.tv2.R;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDialogManager;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class BrowserActivity extends BaseActivity {

    public static final String TAG = "BrowserActivity";
    /**
     * Intent extra key for the URL to open. It is read once in onCreate and loaded only after the
     * runtime is ready.
     */
    public static final String EXTRA_PAGEURL = "pageurl";
    /**
     * All of the isXWalkReady, isSharedMode, isDownloadMode and getDialogManager queries forward
     * to this delegate.
     */
    private XWalkActivityDelegate mActivityDelegate;
    private AlertDialog exitDialog;
    private XWalkCookieManager cookieManager;
    private String mPageurl;

    XWalkView walkView;

    /**
     * Passed to the delegate as its cancel command, so a cancelled or failed runtime set-up ends
     * the activity.
     */
    protected void onXWalkFailed() {
        finish();
    }

    protected XWalkDialogManager getDialogManager() {
        return mActivityDelegate.getDialogManager();
    }

    public boolean isXWalkReady() {
        return mActivityDelegate.isXWalkReady();
    }

    public boolean isSharedMode() {
        return mActivityDelegate.isSharedMode();
    }

    public boolean isDownloadMode() {
        return mActivityDelegate.isDownloadMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Both runnables go to the delegate, and the delegate decides when onXWalkFailed or
        // onXWalkReady runs; onCreate never calls them itself.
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
        mActivityDelegate = new XWalkActivityDelegate(this, cancelCommand, completeCommand);

        XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,true);

        // Read here, before the runtime is ready, and kept in a field so onXWalkReady can load it
        // later.
        mPageurl = getIntent().getStringExtra(EXTRA_PAGEURL);
        setContentView(R.layout.activity_browser);

        walkView = findViewById(R.id.browser_walkview);
        // Built during creation so onBackPressed can show it at any time, even before the runtime
        // is ready.
        initExitDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to the delegate on every resume. The view calls below are skipped while the
        // runtime is not ready or the view has been released.
        mActivityDelegate.onResume();
        if (isXWalkReady() && null != walkView) { // 恢复onPause暂停的页面
            walkView.resumeTimers();
            walkView.onShow();
        }
    }

    /**
     * Completion command of the delegate. It loads mPageurl first, then applies the settings,
     * enables cookies, exposes the bridge and installs the resource and UI clients, in that order.
     */
    protected void onXWalkReady()  {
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

        cookieManager = new XWalkCookieManager();
        cookieManager.setAcceptCookie(true);

        // Page scripts reach the WebJSInterface instance under the name in WebJSInterface.SCOPE,
        // and only its @JavascriptInterface methods are callable from there.
        walkView.addJavascriptInterface(new WebJSInterface(),WebJSInterface.SCOPE);

        // Every override in this client only calls the superclass, so loading, interception and
        // progress behave as the default client does.
        walkView.setResourceClient(new XWalkResourceClient(walkView){
            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);
            }

            @Override
            public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
                return super.shouldInterceptLoadRequest(view, request);
            }

            @Override
            public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request, XWalkWebResourceResponse response) {
                super.onReceivedResponseHeaders(view, request, response);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
            }

        });

        // Most overrides here pass straight through. Only the three JavaScript dialog callbacks
        // change behaviour: none of them ever shows a dialog.
        walkView.setUIClient(new XWalkUIClient(walkView){
            @Override
            public void onJavascriptCloseWindow(XWalkView window) {
                super.onJavascriptCloseWindow(window);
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


            @Override
            public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                result.confirm(); // 不显示对话框，页面脚本继续
                return true;
            }

            // Every confirm() is answered as cancelled without showing anything, so page scripts
            // always get false.
            @Override
            public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
                result.cancel();
                return true;
            }


            // prompt() is cancelled too, so scripts get null rather than defaultValue or any typed
            // text.
            @Override
            public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
                result.cancel();
                return true;
            }

        });
    }


    /**
     * The dialog cannot be cancelled by touching outside it, so it closes only through a button.
     * Exit dismisses it and finishes the activity; Cancel only dismisses it.
     */
    private void initExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.tit_exit);
        builder.setCancelable(false);
        builder.setMessage(R.string.msg_is_or_not_exit);

        builder.setPositiveButton(R.string.btn_exit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.dismiss();
                        finish();

                    }
                }).setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitDialog.dismiss();
                    }
                });
        exitDialog = builder.create();
    }

    /**
     * Replaces the default Back handling. Back never finishes the activity directly; it only shows
     * the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    @Override
    protected void onPause() {
        // Timers are paused and the view hidden before super.onPause, which mirrors the resume
        // path.
        if (isXWalkReady() && null != walkView) {
            walkView.pauseTimers();
            walkView.onHide();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears cached data, form data and view state, then destroys the view. Setting the field
        // to null makes the null checks in the other callbacks skip it afterwards.
        if (isXWalkReady() && null != walkView) {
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

    /**
     * Bridge object exposed to page scripts. Both callbacks only write a log line, so the Java
     * side takes no other action on playback results.
     */
    class WebJSInterface {
        public static final String SCOPE = "wan23";

        @JavascriptInterface
        public void playSuccess(){
            Log.i("WebJSInterface","playSuccess");
        }

        @JavascriptInterface
        public void playError(){
            Log.i("WebJSInterface","playError");
        }

    }

}
