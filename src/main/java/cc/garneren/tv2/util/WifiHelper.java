/*
 * Lazily created singleton around the system WifiManager that reports the connected network name
 * and a local IPv4 address as text. The address comes from the Wi-Fi connection info first, and
 * from a scan of network interfaces when that gives 0.
 */
package cc.garneren.tv2.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * WIFI命令帮助类
 */
public class WifiHelper {
    private static WifiHelper mInstance;
    private final WifiManager mWifiManager;

    private WifiHelper(Context context) {
        // The application context is used, so the singleton does not keep alive whatever Activity
        // first called getInstance.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WifiHelper(context);
        }
        return mInstance;
    }

    /**
     * 当前连接的WIFI名称（去掉引号）
     */
    public String getWifiSSID() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Only a value longer than one character that both starts and ends with a quote is
        // trimmed: "Home" with quotes (6 chars) becomes Home, and anything else passes through
        // unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * 本机IPv4地址
     */
    public String getCurrentIpAddress() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            // The first non-loopback IPv4 address, in interface order, wins; an exception or no
            // match gives 0.0.0.0.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "0.0.0.0";
        }
        return "0.0.0.0";
    }
}
