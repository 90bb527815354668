/*
 * Stand-in for Bugly Beta (com.tencent.bugly.beta), an upgrade service bound to its maker's server:
 * a plain stand-in. Nothing is offered unless a test's own call hands it an UpgradeInfo.
 */
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence);
}
