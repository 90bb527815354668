/*
 * Turns system Wi-Fi state broadcasts into one onWifiEnabled callback for subclasses; other
 * actions and states are ignored.
 */
package cc.garneren.tv2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * WIFI状态广播接收器：WIFI开启时回调
 */
public abstract class WifiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra falls back to WIFI_STATE_UNKNOWN, so only an explicit ENABLED
        // state fires the callback.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN) == WifiManager.WIFI_STATE_ENABLED) {
            onWifiEnabled();
        }
    }

    public abstract void onWifiEnabled();
}
