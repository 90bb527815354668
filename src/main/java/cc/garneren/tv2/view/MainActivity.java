/*
 * Home screen of a TV app that sends card clicks to other screens and pairs with a phone over the
 * local network. Once Wi-Fi is reported enabled, a VLANServer is started with messageHandler. That
 * handler parses JSON messages whose type is login, connect or search. It updates the shared
 * TVApplication session and phone info, stores searches in the SearchHistory table, and
 * rebroadcasts connect and search events as intents. A successful login triggers
 * userInfoProcessor, whose reply reaches mProcessorHandler and redraws the user card through
 * refreshUserCard. The back key opens a quit dialog instead of leaving the screen.
 */
package cc.garneren.tv2.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.UserProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.base.UserInfo;
import cc.garneren.tv2.db.SearchHistory;
import cc.garneren.tv2.db.SearchHistoryDao;
import cc.garneren.tv2.util.DateUtils;
import cc.garneren.tv2.util.ToastUtils;
import cc.garneren.tv2.util.VLANServer;
import cc.garneren.tv2.util.WifiBroadcastReceiver;
import cc.garneren.tv2.util.WifiHelper;
import cc.garneren.tv2.view.widget.LoginDialog;
import cc.garneren.tv2.view.widget.QuitDialog;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private View cardStore;
    private View cardStores;
    private View cardLive;
    private View cardSearch;
    private View cardHistory;
    private View cardRecommend;

    private LoginDialog mLoginDialog;
    private QuitDialog mQuitDialog;
    private View cardUser; // 用户卡片
    private ImageView ivFaceimg;
    private TextView tvNickname;
    private TextView tvScore;
    private TextView tvWifiName;
    private TextView tvLocalIp;
    private TextView tvMobileName;
    private TextView tvMobileIp;
    private View mobileConnect; // 手机已连接框
    private TextView mobileUnconnect; // 手机未连接框
    private Processor userInfoProcessor = null; // 用户信息请求
    /**
     * Receives the outcome of userInfoProcessor requests. msg.arg1 carries the request id, so
     * replies to any other request are ignored, and msg.what equal to 1 marks success. The handler
     * is bound to the main thread's looper when the field is built, so it only runs after onCreate
     * has returned and assigned userInfoProcessor.
     */
    private Handler mProcessorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == userInfoProcessor.getRequestId()) {
                if(msg.what == 1) { // 登录成功
                    refreshUserCard();
                }
                // The toast appears only while the login dialog is open. A background fetch
                // started from onCreate for a user who is already logged in therefore updates the
                // card without any message.
                if (mLoginDialog.isShowing()) { // 登录对话框处于显示状态(登录用户)，则关闭对话框
                    mLoginDialog.dismiss();
                    if (msg.what == 1) { // 成功
                        ToastUtils.showShortSafe(R.string.tip_login_success);
                    } else { // 失败
                        ToastUtils.showShortSafe(R.string.tip_login_failed);
                    }
                }
            }
        }
    };
    private WifiBroadcastReceiver mWifiBroadcastReceiver; // WIFI广播接收器

    // 刷新用户信息卡片
    private void refreshUserCard() {
        // The logged-out branch also resets the phone status to the unconnected box. The logged-in
        // branch leaves that box as messageHandler last set it and only fills in the face image,
        // nickname and score.
        if (TVApplication.getInstance().isUserLogged()) {
            UserInfo userInfo = TVApplication.getInstance().getUserInfo();
            Glide.with(this).load("http://img.example/v2/" + userInfo.getFaceimg()).into(ivFaceimg);
            tvNickname.setText(userInfo.getNickname());
            tvScore.setText(userInfo.getScore() + " 金豆");
        } else {
            ivFaceimg.setImageResource(R.mipmap.ic_face);
            tvNickname.setText("用户登录");
            tvScore.setText("");
            mobileConnect.setVisibility(View.GONE);
            mobileUnconnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles each text message from VLANServer as a JSON object with a type field. A login
     * message is accepted in any state. Every other type is rejected with a failure toast until a
     * user is logged in, which is why the logged-in check sits between the login and connect
     * branches. Types other than login, connect and search are dropped. Any exception from one
     * message is caught at the end, so later messages are still handled.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String data = (String)msg.obj;
                Log.i(TAG, "VLANServer.MessageHandler.handleMessage:" + data);
                // 处理收到的消息
                JSONObject dataJsonObject = JSONObject.parseObject(data);
                if(dataJsonObject!=null) { // json格式正确
                    String type = dataJsonObject.getString("type");
                    if("login".equals(type)) { // 用户登录
                        String sessionid = dataJsonObject.getString("sessionid"); // 获取sessionid
                        TVApplication.saveUserSession(sessionid); // 保存sessionid

                        String device = dataJsonObject.getString("device");
                        String ip = dataJsonObject.getString("ip");
                        TVApplication.setMobileInfo(device, ip); // 保存手机信息

                        tvMobileName.setText(device);
                        tvMobileIp.setText(ip); // 更新界面状态
                        // Swapping the two boxes shows the phone name and IP in place of the
                        // unconnected prompt; refreshUserCard swaps them back on logout.
                        mobileUnconnect.setVisibility(View.GONE);
                        mobileConnect.setVisibility(View.VISIBLE);

                        // The fetch starts only after the session has been saved. Its reply goes
                        // to mProcessorHandler, which redraws the user card and closes the login
                        // dialog if it is open.
                        userInfoProcessor.get(); // 发出获取用户信息请求
                    } else if (!TVApplication.getInstance().isUserLogged()) { // 还未登录
                        ToastUtils.showShortSafe(R.string.tip_login_failed);
                    } else if("connect".equals(type)) { // 手机连接
                        String clientSession = dataJsonObject.getString("sessionid");
                        // A connect is accepted only when its sessionid equals the one saved by an
                        // earlier login. A mismatch shows an invalid-session toast and closes
                        // VLANServer as a whole, instead of just ignoring this one message.
                        if(clientSession.equals(TVApplication.getInstance().getSessionid())) { // sessionid 正确
                            String device = dataJsonObject.getString("device");
                            String ip = dataJsonObject.getString("ip");
                            TVApplication.setMobileInfo(device, ip); // 保存手机信息

                            tvMobileName.setText(device);
                            tvMobileIp.setText(ip); // 更新界面状态
                            mobileUnconnect.setVisibility(View.GONE);
                            mobileConnect.setVisibility(View.VISIBLE);

                            ToastUtils.showShortSafe(R.string.tip_connect_success);
                            notifyConnect(dataJsonObject); // 用广播通知连接成功了
                        } else {
                            ToastUtils.showShortSafe(R.string.tip_user_session_invalid); // 提示无效
                            VLANServer.close(); // 关闭局域网服务
                        }
                    } else if("search".equals(type)) { // 手机搜索
                        String keywords = dataJsonObject.getString("keywords");
                        String result = dataJsonObject.getString("result");
                        // 存入本地客户端数据库，只保留最新
                        SearchHistoryDao searchHistoryDao = TVApplication.getInstance().getDaoSession().getSearchHistoryDao();
                        // 先删除关键字相同的数据
                        searchHistoryDao.queryBuilder().where(SearchHistoryDao.Properties.Keywords.eq(keywords)).buildDelete().executeDeleteWithoutDetachingEntities();
                        // 然后重新插入
                        SearchHistory item = new SearchHistory();
                        item.setKeywords(keywords);
                        item.setResult(result);
                        // Because the older row with the same keywords was just deleted, repeating
                        // a search keeps one row per keyword and moves it to the newest timestamp,
                        // instead of adding a duplicate.
                        item.setYmdhms(DateUtils.getYmdhms());
                        searchHistoryDao.insert(item);
                        // 再发出广播通知
                        notifySearch(keywords, result);
                    }
                }
            } catch (Exception e) {
                // Parse, database and view errors from a single message are only logged here, so
                // the handler keeps working for the next message.
                Log.e(TAG, "VLANServer.OnMessageHandler", e);
            }
        }
    };


    /**
     * Views are bound before initNetwork, so messageHandler finds them set once the server starts
     * feeding it. The Wi-Fi name and IP labels are read once here and are not refreshed anywhere
     * else in this class. The first user-info request is sent only when a session is already
     * logged in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init views
        cardUser = findViewById(R.id.card_user);
        ivFaceimg = findViewById(R.id.user_faceimg);
        tvNickname = findViewById(R.id.user_nickname);
        tvScore = findViewById(R.id.user_score);
        tvLocalIp = findViewById(R.id.tv_local_ip);
        tvWifiName = findViewById(R.id.tv_wifi_name);
        tvMobileName = findViewById(R.id.tv_mobile_name);
        tvMobileIp = findViewById(R.id.tv_mobile_ip);
        mobileConnect = findViewById(R.id.mobile_connect);
        mobileUnconnect = findViewById(R.id.mobile_unconnect);
        cardHistory = findViewById(R.id.card_history);
        cardStore = findViewById(R.id.card_store);
        cardStores = findViewById(R.id.card_stores);
        cardLive = findViewById(R.id.card_live);
        cardSearch = findViewById(R.id.card_search);
        cardRecommend = findViewById(R.id.card_recommend);

        cardUser.setOnClickListener(this);
        cardHistory.setOnClickListener(this);
        cardStore.setOnClickListener(this);
        cardStores.setOnClickListener(this);
        cardLive.setOnClickListener(this);
        cardSearch.setOnClickListener(this);
        cardRecommend.setOnClickListener(this);

        // init object
        mLoginDialog = new LoginDialog(this);
        mQuitDialog = new QuitDialog(this);

        WifiHelper wifiHelper = WifiHelper.getInstance(this); // WIFI命令帮助类;
        String ssid = wifiHelper.getWifiSSID();
        String ip = wifiHelper.getCurrentIpAddress();
        tvWifiName.setText("WIFI: " + ssid);
        tvLocalIp.setText("IP: " + ip);

        Log.i(TAG, "WIFI: " + ssid + ", IP: " + ip);
        initNetwork(); // 初始化网络

        userInfoProcessor = UserProcessors.newInfoProcessor(this, mProcessorHandler);
        if (TVApplication.getInstance().isUserLogged()) {
            userInfoProcessor.get(); // 初始发起用户信息查询
        }
    }

    // 初始化网络
    private void initNetwork() {
        // 初始化数据
        mWifiBroadcastReceiver = new WifiBroadcastReceiver() {
            // The server is started only from this callback, and WifiBroadcastReceiver decides
            // when to call it. The receiver is kept in a field so onDestroy can unregister it.
            @Override
            public void onWifiEnabled() {
                VLANServer.startServer(messageHandler); // 开启局域网服务
            }
        };
        // 注册广播接收器
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(mWifiBroadcastReceiver, filter);
    }

    /**
     * Only the user card and the store card need a login. When logged out, the user card just
     * opens the login dialog, while the store card first shows a not-logged-in toast and then
     * opens it. The other cards open their screens with no login check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_user: { // 用户信息卡
                if (TVApplication.getInstance().isUserLogged()) { // 已经登录，跳转用户界面
                    startActivity(new Intent(MainActivity.this, UserActivity.class));
                } else { // 未登录，展示登录窗口
                    mLoginDialog.show();
                }
                break;
            }
            case R.id.card_history: // 播放记录卡
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
                break;
            case R.id.card_store: // 我的收藏卡
                if (TVApplication.getInstance().isUserLogged()) { // 已经登录，跳转收藏界面
                    startActivity(new Intent(MainActivity.this, StoreActivity.class));
                } else { // 未登录，展示登录窗口
                    ToastUtils.showShortSafe(R.string.tip_user_not_login);
                    mLoginDialog.show();
                }
                break;
            case R.id.card_stores: // 收藏视频卡
                startActivity(new Intent(MainActivity.this, StoresActivity.class));
                break;
            case R.id.card_live: // 直播电视卡
                startActivity(new Intent(MainActivity.this, LiveActivity.class));
                break;
            case R.id.card_search: // 电影搜索卡
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                break;
            case R.id.card_recommend: // 视频推荐卡
                startActivity(new Intent(MainActivity.this, RecommendActivity.class));
                break;
        }
    }

    // 通知手机连接信息
    private void notifyConnect(JSONObject dataJsonObject) {
        // The whole connect message, sessionid included, is forwarded as a JSON string in the data
        // extra of a MOBILE_CONNECT broadcast.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MOBILE_CONNECT");
        intent.putExtra("data", dataJsonObject.toJSONString());
        sendBroadcast(intent);
    }

    // 通知手机搜索后的结果
    private void notifySearch(String keywords, String result) {
        // 再发出广播通知
        JSONObject jsonObject = new JSONObject();
        // Unlike notifyConnect, only keywords and result are copied into a new JSON object, so
        // receivers of the SEARCH broadcast get no device, ip or session fields.
        jsonObject.put("keywords", keywords);
        jsonObject.put("result", result);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEARCH");
        intent.putExtra("data", jsonObject.toJSONString());
        sendBroadcast(intent);
    }

    /**
     * The card is redrawn on every resume, so a login or logout done in another screen shows up
     * when the user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 用户信息更新
        refreshUserCard();
    }

    /**
     * Dialogs are dismissed so they do not outlive the window. The receiver field is cleared after
     * unregistering, so a second pass skips the unregister call.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
        }
        // 注销网络广播
        if (mWifiBroadcastReceiver != null) {
            unregisterReceiver(mWifiBroadcastReceiver);
            mWifiBroadcastReceiver = null;
        }
    }

    /**
     * A back key press is consumed here and toggles the quit dialog, so back never leaves this
     * screen by itself. Other keys, and other actions of the back key, go through the normal
     * dispatch. If the dialog was never created, back is still swallowed and nothing happens.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mQuitDialog == null) {
                return true;
            }
            if (mQuitDialog.isShowing()) {
                mQuitDialog.dismiss();
            } else {
                mQuitDialog.show();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
