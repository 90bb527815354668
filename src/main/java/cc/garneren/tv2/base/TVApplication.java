/*
 * Holds process-wide state for the app. onCreate reads saved settings and any saved session from
 * one SharedPreferences file, builds the shared AppInfo, opens the greenDAO session and installs
 * the upgrade listener. The static accessors read mInstance and mAppInfo, so they work only after
 * onCreate has run. Setters for saved values update the in-memory copy first and then write it
 * with apply(), which saves in the background. Activities register through addActivity so that
 * exit can finish all of them and stop VLANServer in one call.
 */
package cc.garneren.tv2.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import cc.garneren.tv2.db.DaoMaster;
import cc.garneren.tv2.db.DaoSession;
import cc.garneren.tv2.util.VLANServer;
import cc.garneren.tv2.view.UpgradeActivity;

import com.alibaba.fastjson.JSONObject;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用入口：会话、用户信息、设置与数据库
 */
public class TVApplication extends Application {
    /**
     * Keys inside the "tv2" preferences file. Renaming a key loses the value stored under the old
     * name.
     */
    private static final String PREFS_NAME = "tv2";
    private static final String KEY_SESSIONID = "sessionid";
    private static final String KEY_PEERID = "peerid";
    private static final String KEY_PLAYER_TYPE = "playerType";
    private static final String KEY_PLAYER_DECODE = "playerDecode";
    private static final String KEY_FIRST_LAUNCH = "firstLaunch";

    /**
     * Set in onCreate. Static methods such as saveUserSession and setPlayerType dereference it, so
     * they need onCreate to have run first.
     */
    private static TVApplication mInstance;
    private static AppInfo mAppInfo;
    /**
     * Guarded by its own monitor because addActivity and exit may run on different threads.
     * Entries leave the list only through exit.
     */
    private static final List<Activity> mActivities = new ArrayList<Activity>();

    private SharedPreferences mPrefs;
    private DaoSession mDaoSession;
    private String mSessionid;
    /**
     * Starts as an empty object, not null, and cleanUserSession puts it back into that state.
     */
    private UserInfo mUserInfo = new UserInfo();
    private JSONObject mUserVideostore = new JSONObject();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Null when no session has been saved. isUserLogged treats null and empty the same way, as
        // logged out.
        mSessionid = mPrefs.getString(KEY_SESSIONID, null);

        mAppInfo = new AppInfo();
        mAppInfo.setPlayerType(mPrefs.getInt(KEY_PLAYER_TYPE, 0));
        mAppInfo.setPlayerDecode(mPrefs.getInt(KEY_PLAYER_DECODE, 0));
        // The flag is read before it is overwritten below. AppInfo therefore reports true only on
        // the first process start after install or a data clear, and every later start reads
        // false.
        mAppInfo.setFirstLaunch(mPrefs.getBoolean(KEY_FIRST_LAUNCH, true));
        mPrefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
        String peerid = mPrefs.getString(KEY_PEERID, null);
        // The peer id is generated once and reused on every later launch, which gives this install
        // a stable random identifier.
        if (peerid == null) {
            peerid = UUID.randomUUID().toString();
            mPrefs.edit().putString(KEY_PEERID, peerid).apply();
        }
        mAppInfo.setPeerid(peerid);
        try {
            mAppInfo.setPackageInfo(getPackageManager().getPackageInfo(getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            mAppInfo.setPackageInfo(null);
        }

        // DevOpenHelper opens or creates tv2.db. getWritableDb runs onCreate or onUpgrade as
        // needed, here on the main thread during startup.
        mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "tv2.db").getWritableDb()).newSession();

        // 有新版本时打开升级页面
        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
                if (strategy != null) {
                    Intent intent = new Intent(getApplicationContext(), UpgradeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from the
                    // application context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
    }

    public static TVApplication getInstance() {
        return mInstance;
    }

    public static AppInfo getAppInfo() {
        return mAppInfo;
    }

    public static void addActivity(Activity activity) {
        synchronized (mActivities) {
            mActivities.add(activity);
        }
    }

    /**
     * 退出应用：关闭所有页面和局域网服务
     */
    public static void exit() {
        synchronized (mActivities) {
            // The loop runs under the lock. Entries are dropped by the clear below in one step
            // rather than one by one.
            for (Activity activity : mActivities) {
                // Activities already finishing are skipped so finish is not called on them twice.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mActivities.clear();
        }
        VLANServer.close();
    }

    /**
     * Static so callers can store the id without holding a reference. The in-memory field is set
     * first, so getSessionid returns the new id before the background write completes.
     */
    public static void saveUserSession(String sessionid) {
        mInstance.mSessionid = sessionid;
        mInstance.mPrefs.edit().putString(KEY_SESSIONID, sessionid).apply();
    }

    public String getSessionid() {
        return mSessionid;
    }

    public boolean isUserLogged() {
        return mSessionid != null && !mSessionid.isEmpty();
    }

    /**
     * Logout resets the in-memory user state at once and removes the stored id. The peer id and
     * the player settings are left unchanged.
     */
    public void cleanUserSession() {
        mSessionid = null;
        mUserInfo = new UserInfo();
        mUserVideostore = new JSONObject();
        mPrefs.edit().remove(KEY_SESSIONID).apply();
    }

    public String getPeerid() {
        return mAppInfo.getPeerid();
    }

    public static void setMobileInfo(String device, String ip) {
        mAppInfo.setMobileName(device);
        mAppInfo.setMobileIp(ip);
    }

    /**
     * Saved so it survives restarts. onCreate reads it back with a default of 0, as it does for
     * playerDecode.
     */
    public static void setPlayerType(int playerType) {
        mAppInfo.setPlayerType(playerType);
        mInstance.mPrefs.edit().putInt(KEY_PLAYER_TYPE, playerType).apply();
    }

    public static void setPlayerDecode(int playerDecode) {
        mAppInfo.setPlayerDecode(playerDecode);
        mInstance.mPrefs.edit().putInt(KEY_PLAYER_DECODE, playerDecode).apply();
    }

    /**
     * With fastjson, missing string fields become null and a missing score becomes 0. A missing
     * videostore becomes an empty object. A fresh UserInfo is assigned instead of changing the old
     * one, so anyone holding an earlier getUserInfo result keeps the old values.
     */
    public void setUserInfo(JSONObject data) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUsername(data.getString("username"));
        userInfo.setNickname(data.getString("nickname"));
        userInfo.setFaceimg(data.getString("faceimg"));
        userInfo.setScore(data.getIntValue("score"));
        mUserInfo = userInfo;
        JSONObject videostore = data.getJSONObject("videostore");
        setUserVideostore(videostore != null ? videostore : new JSONObject());
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public JSONObject getUserVideostore() {
        return mUserVideostore;
    }

    public void setUserVideostore(JSONObject videostore) {
        mUserVideostore = videostore;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
