/*
 * Stand-in for Bugly Beta (com.tencent.bugly.beta), an upgrade service bound to its maker's server:
 * a plain stand-in. Nothing is offered unless a test's own call hands it an UpgradeInfo.
 */
package com.tencent.bugly.beta.download;

import java.io.File;

/** Status: 0 new, 1 done, 2 downloading, 3 paused, 4 cancelled, 5 failed. */
public class DownloadTask {
    public static final int INIT = 0;
    public static final int COMPLETE = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int DELETED = 4;
    public static final int FAILED = 5;

    private final String mUrl;
    private final File mFile;
    private volatile int mStatus = INIT;
    private volatile long mSavedLength = 0;
    private volatile long mTotalLength = 0;

    public DownloadTask(String url, File file) {
        mUrl = url;
        mFile = file;
    }

    public String getDownloadUrl() {
        return mUrl;
    }

    public File getSaveFile() {
        return mFile;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public long getSavedLength() {
        return mSavedLength;
    }

    public void setSavedLength(long savedLength) {
        mSavedLength = savedLength;
    }

    public long getTotalLength() {
        return mTotalLength;
    }

    public void setTotalLength(long totalLength) {
        mTotalLength = totalLength;
    }
}
