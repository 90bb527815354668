/*
 * Stand-in for Bugly Beta (com.tencent.bugly.beta), an upgrade service bound to its maker's server:
 * a plain stand-in. Nothing is offered unless a test's own call hands it an UpgradeInfo.
 */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String versionName;
    public long fileSize;
    public long publishTime;
    public String newFeature;
    public String apkUrl;
}
