/*
 * Stand-in for Bugly Beta (com.tencent.bugly.beta), an upgrade service bound to its maker's server:
 * a plain stand-in. Nothing is offered unless a test's own call hands it an UpgradeInfo.
 */
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String message);
}
