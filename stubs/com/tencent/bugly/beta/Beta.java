/*
 * Stand-in for Bugly Beta (com.tencent.bugly.beta), an upgrade service bound to its maker's server:
 * a plain stand-in. Nothing is offered unless a test's own call hands it an UpgradeInfo.
 */
package com.tencent.bugly.beta;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * offerUpgrade plays the upgrade server's part; until a test calls it, getUpgradeInfo and
 * getStrategyTask give null and startDownload does nothing. Downloads run on a plain thread over
 * HttpURLConnection. Progress, completion or failure is reported to the one registered listener on
 * the main looper.
 */
public class Beta {
    public static UpgradeListener upgradeListener;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Context sContext;
    private static UpgradeInfo sUpgradeInfo;
    private static DownloadTask sTask;
    private static DownloadListener sListener;

    /**
     * The upgrade server's side of the stand-in: only a test calls it, with the version to offer.
     */
    public static void offerUpgrade(Context context, UpgradeInfo info) {
        sContext = context.getApplicationContext();
        sUpgradeInfo = info;
        sTask = new DownloadTask(info.apkUrl, new File(sContext.getCacheDir(), "upgrade.apk"));
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(0, info, false, false);
        }
    }

    public static UpgradeInfo getUpgradeInfo() {
        return sUpgradeInfo;
    }

    public static DownloadTask getStrategyTask() {
        return sTask;
    }

    public static void registerDownloadListener(DownloadListener listener) {
        sListener = listener;
    }

    public static void unregisterDownloadListener() {
        sListener = null;
    }

    /**
     * Starts (or restarts) the download; pauses it while it runs; installs a finished one.
     */
    public static DownloadTask startDownload() {
        final DownloadTask task = sTask;
        if (task == null) {
            return null;
        }
        switch (task.getStatus()) {
            case DownloadTask.DOWNLOADING:
                task.setStatus(DownloadTask.PAUSED);
                break;
            case DownloadTask.COMPLETE:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(task.getSaveFile()), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sContext.startActivity(intent);
                break;
            default:
                task.setStatus(DownloadTask.DOWNLOADING);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(task);
                    }
                }, "Beta-download").start();
        }
        return task;
    }

    public static void cancelDownload() {
        if (sTask != null) {
            sTask.setStatus(DownloadTask.DELETED);
        }
    }

    private static void download(final DownloadTask task) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.getDownloadUrl()).openConnection();
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            task.setTotalLength(conn.getContentLength());
            task.setSavedLength(0);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(task.getSaveFile());
            try {
                byte[] buf = new byte[8192];
                int n;
                // Pausing or cancelling only stops this loop. A later startDownload fetches from
                // the first byte again, because savedLength is reset to zero and the file is
                // rewritten.
                while (task.getStatus() == DownloadTask.DOWNLOADING && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    task.setSavedLength(task.getSavedLength() + n);
                    report(task, 0, null);
                }
            } finally {
                out.close();
                in.close();
            }
            if (task.getStatus() == DownloadTask.DOWNLOADING) {
                task.setStatus(DownloadTask.COMPLETE);
                report(task, 1, null);
            }
        } catch (IOException e) {
            task.setStatus(DownloadTask.FAILED);
            report(task, 2, e.getMessage());
        }
    }

    private static void report(final DownloadTask task, final int event, final String message) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = sListener;
                if (listener == null) {
                    return;
                }
                if (event == 0) {
                    listener.onReceive(task);
                } else if (event == 1) {
                    listener.onCompleted(task);
                } else {
                    listener.onFailed(task, -1, message);
                }
            }
        });
    }
}
