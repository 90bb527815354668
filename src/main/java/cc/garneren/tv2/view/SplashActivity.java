/*
 * Entry screen that makes sure external storage write permission is held, then shows either a
 * splash ad or a splash image before opening MainActivity. Without the permission it asks for it
 * through EasyPermissions, and the granted or denied callback either continues the same way or
 * closes the screen. The image path opens the main screen after a one-second timer. The ad path
 * opens it when the ad finishes, or falls back to the image path if the ad fails. onDestroy
 * cancels any pending timer.
 */
package cc.garneren.tv2.view;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dangbei.euthenia.manager.DangbeiAdManager;
import com.dangbei.euthenia.manager.OnAdDisplayListener;
import com.dangbei.euthenia.ui.IAdContainer;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = "SplashActivity";

    /**
     * One second, in milliseconds, used as the delay for postDelayed.
     */
    private static final int TIMER_SECONDS_1 = 1 * 1000;

    private ImageView ivBackground = null;
    /**
     * Holds the pending main-screen task so onDestroy can cancel it.
     */
    private Handler mTimerHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ivBackground = findViewById(R.id.iv_splash_bg);

        // With the permission already held the splash starts at once; otherwise it starts only
        // from onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (TVApplication.getAppInfo().isSplashAD()){
                initSplashAD();
            }else {
                initSplashImage();
            }
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                    this,
                    "",
                    1,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            );
        }
    }

    private void initSplashImage() {
        // The timer starts before the image load, so the main screen opens after one second
        // whether or not the image has arrived.
        initSplashTimer();

        String splashImage = TVApplication.getAppInfo().getSplashImage();
        // A null or empty image name skips loading and leaves the layout's own background; the
        // image is disk-cached, kept out of the memory cache and centre-cropped.
        if (splashImage != null && !splashImage.isEmpty()) {
            Glide.with(SplashActivity.this)
                    .load("http://img.cdn.example/" + splashImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(ivBackground);
        }
    }

    private void initSplashTimer() {
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, TIMER_SECONDS_1);
    }

    private void initSplashAD() {
        // The container is opened before its listener is set; only onFailed and onFinished act,
        // the other callbacks do nothing.
        IAdContainer container = DangbeiAdManager.getInstance().createSplashAdContainer(this);
        container.open();
        container.setOnAdDisplayListener(new OnAdDisplayListener() {
            @Override
            public void onFailed(Throwable throwable) {
                // A failed ad falls back to the image path, which also starts the one-second timer
                // that opens the main screen.
                initSplashImage();
            }

            @Override
            public void onTriggered() {

            }

            @Override
            public void onDisplaying() {

            }

            @Override
            public void onSkipped() {

            }

            @Override
            public void onFinished() {
                // A finished ad opens the main screen directly; no timer is involved on this path.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onTerminated() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        mTimerHandler.removeCallbacksAndMessages(null); // 离开启动页后不再打开主页
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (TVApplication.getAppInfo().isSplashAD()){
            initSplashAD();
        }else {
            initSplashImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without the permission the screen shows a toast and closes, and the main screen is not
        // opened.
        ToastUtils.showShortSafe(R.string.tip_permission_read);
        finish();
    }
}
