/*
 * Holds app-wide device facts, player settings, launch and upgrade flags and splash settings in
 * plain fields that are set and read with no checks. The version code, version name and package
 * name are not stored on their own. They are read from the PackageInfo passed to setPackageInfo,
 * so they return 0 or null until that call has been made with a non-null value.
 */
package cc.garneren.tv2.base;

import android.content.pm.PackageInfo;

/**
 * APP信息
 */
public class AppInfo {
    private String mobileName; //手机名称
    private String mobileIp; //手机IP
    /**
     * Player type and decode mode are raw ints with no range check; any value a caller writes is
     * kept as is.
     */
    private int playerType; //播放器类型
    private int playerDecode; //播放器解码
    private boolean firstLaunch; //是否首次运行
    private boolean upgrade; //版本升级信息
    /**
     * The download location sits beside the upgrade flag, but nothing here keeps the two in step.
     */
    private String apkurl;
    private String peerid; //peer id
    private boolean splashAD; //开屏广告
    private String splashImage; //开屏图片

    //app版本
    private PackageInfo packageInfo;
    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getMobileIp() {
        return mobileIp;
    }

    public void setMobileIp(String mobileIp) {
        this.mobileIp = mobileIp;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getPlayerDecode() {
        return playerDecode;
    }

    public void setPlayerDecode(int playerDecode) {
        this.playerDecode = playerDecode;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    /**
     * The fallback of 0 is lower than any positive version code a real package reports.
     */
    public int getVercode() {
        if(packageInfo != null){
            return packageInfo.versionCode;
        }
        return 0;
    }

    public String getVername() {
        if(packageInfo != null){
            return packageInfo.versionName;
        }
        return null;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public String getPackagename() {
        if(packageInfo != null){
            return packageInfo.packageName;
        }
        return null;
    }

    public String getPeerid() {
        return peerid;
    }

    public void setPeerid(String peerid) {
        this.peerid = peerid;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public String getSplashImage() {
        return splashImage;
    }

    public void setSplashImage(String splashImage) {
        this.splashImage = splashImage;
    }

    public boolean isSplashAD() {
        return splashAD;
    }

    public void setSplashAD(boolean splashAD) {
        this.splashAD = splashAD;
    }
}
