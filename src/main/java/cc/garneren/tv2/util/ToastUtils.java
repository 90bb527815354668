/*
 * Shows short toasts from any thread by posting the call to a Handler on the main looper.
 */
package cc.garneren.tv2.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cc.garneren.tv2.base.TVApplication;

/**
 * 可在任意线程调用的Toast
 */
public class ToastUtils {
    /**
     * Bound to the main looper when the class loads, so posted Runnables always run on the UI
     * thread, whatever thread calls.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static void showShortSafe(final int resId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application instance as the context, so the toast does not depend on
                // any Activity being alive. TVApplication.onCreate must already have run.
                Toast.makeText(TVApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
