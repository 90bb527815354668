/*
 * Shows the signed-in user's profile, this device's Wi-Fi name and IP, and whether a mobile app is
 * connected. When VLANServer reports a connection, the mobile's name and IP from AppInfo are
 * shown; otherwise a QR code carrying the connection details is shown instead. A receiver for the
 * MOBILE_CONNECT broadcast, registered at the end of onCreate and unregistered in onDestroy,
 * switches to the connected view when a phone connects later. The logout button opens a
 * LogoutDialog, which onDestroy dismisses if it is still showing.
 */
package cc.garneren.tv2.view;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.base.AppInfo;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.base.UserInfo;
import cc.garneren.tv2.util.ConnectBroadcastReceiver;
import cc.garneren.tv2.util.QRCodeUtils;
import cc.garneren.tv2.util.VLANServer;
import cc.garneren.tv2.util.WifiHelper;
import cc.garneren.tv2.view.widget.LogoutDialog;
import cc.garneren.tv2.view.widget.focus.FocusBorder;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

public class UserActivity extends BaseActivity {
    private static final String TAG = "UserActivity";
    private FocusBorder mFocusBorder;
    private ImageView ivFaceimg;
    private TextView tvNickname;
    private TextView tvDeviceName;
    private TextView tvScore;
    private View connectedView;
    private View unconnectView;
    private ImageView ivConnectQrcode;
    private ImageView ivDownloadQrcode;
    private TextView tvLogoutBtn;
    private TextView tvWifiName;
    private TextView tvWifiIp;
    private TextView tvMobileName;
    private TextView tvMobileIp;

    private LogoutDialog logoutDialog;

    /**
     * Held so onDestroy can unregister it; set to null afterwards so it is unregistered at most
     * once.
     */
    private ConnectBroadcastReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        mFocusBorder = new FocusBorder.Builder()
                .asColor()
                .borderColor(getResources().getColor(R.color.item_border_color))
                .borderWidth(TypedValue.COMPLEX_UNIT_DIP, 2)
                .shadowColor(getResources().getColor(R.color.green_bright))
                .shadowWidth(TypedValue.COMPLEX_UNIT_DIP, 5)
                .build(this);

        ivFaceimg           = findViewById(R.id.iv_user_faceimg);
        tvNickname          = findViewById(R.id.tv_user_nickname);
        tvDeviceName        = findViewById(R.id.tv_device_name);
        tvScore             = findViewById(R.id.tv_user_score);
        tvLogoutBtn         = findViewById(R.id.tv_logout_btn);
        tvWifiName          = findViewById(R.id.tv_wifi_name);
        tvWifiIp            = findViewById(R.id.tv_wifi_ip);

        connectedView       = findViewById(R.id.connected_view);
        tvMobileName        = findViewById(R.id.tv_mobile_name);
        tvMobileIp          = findViewById(R.id.tv_mobile_ip);
        unconnectView       = findViewById(R.id.unconnect_view);
        ivConnectQrcode     = findViewById(R.id.iv_qrcode_connect);
        ivDownloadQrcode    = findViewById(R.id.iv_qrcode_download);


        WifiHelper wifiHelper = WifiHelper.getInstance(this);
        String wifiName = wifiHelper.getWifiSSID();
        String host = wifiHelper.getCurrentIpAddress();
        // userInfo comes from the application object and is dereferenced without a check, so this
        // screen requires a logged-in user.
        UserInfo userInfo = TVApplication.getInstance().getUserInfo();
        // The face image path is appended to a fixed image host and loaded by Glide into the
        // avatar view.
        Glide.with(this).load("http://img.media-host.example/"+userInfo.getFaceimg()).into(ivFaceimg);
        tvNickname.setText(userInfo.getUsername());
        tvScore.setText(userInfo.getScore()+" 金豆");
        tvDeviceName.setText("设备名称 "+ Build.MODEL);
        tvWifiName.setText("WIFI "+wifiName);
        tvWifiIp.setText("IP "+host);

        // Only one of the two panels is visible at a time; this branch covers a connection made
        // before the screen opened, and the receiver covers one made after.
        if (VLANServer.isConnected()) {
            unconnectView.setVisibility(View.GONE);
            connectedView.setVisibility(View.VISIBLE);
            AppInfo appInfo = TVApplication.getAppInfo();
            tvMobileName.setText(appInfo.getMobileName());
            tvMobileIp.setText(appInfo.getMobileIp());
        }
        else{
            connectedView.setVisibility(View.GONE);
            unconnectView.setVisibility(View.VISIBLE);
            // Connection data for the mobile app, shown as a QR code
            JSONObject data = new JSONObject();
            // The payload bundles what identifies this TV and where its VLANServer listens:
            // session and peer ids, the Wi-Fi SSID, the IP and VLANServer.PORT.
            data.put("type", "connect");
            data.put("device", Build.MODEL);
            data.put("sessionid", TVApplication.getInstance().getSessionid());
            data.put("peerid", TVApplication.getInstance().getPeerid());
            data.put("ssid", wifiName);
            data.put("host", host);
            data.put("port", VLANServer.PORT);

            // The JSON text goes through QRCodeUtils.encryptData before it is drawn, and a null
            // bitmap leaves the image view untouched.
            Bitmap bitmap = QRCodeUtils.createImage480(QRCodeUtils.encryptData(data.toJSONString()));
            if (bitmap != null) {
                ivConnectQrcode.setImageBitmap(bitmap);
            }
        }

        logoutDialog = new LogoutDialog(this);
        tvLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a second show call from running while the dialog is already
                // open.
                if(!logoutDialog.isShowing()) {
                    logoutDialog.show();
                }
            }
        });

        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        // onConnect makes the same view switch as the connected branch of onCreate, reading the
        // mobile name and IP from AppInfo rather than from the broadcast data, which is only
        // logged.
        mReceiver = new ConnectBroadcastReceiver() {
            @Override
            public void onConnect(JSONObject data) {
                Log.i(TAG, "onConnect:data="+data.toJSONString());
                unconnectView.setVisibility(View.GONE);
                connectedView.setVisibility(View.VISIBLE);
                AppInfo appInfo = TVApplication.getAppInfo();
                tvMobileName.setText(appInfo.getMobileName());
                tvMobileIp.setText(appInfo.getMobileIp());
            }
        };

        IntentFilter filter = new IntentFilter();
        // Only broadcasts carrying this action reach the receiver.
        filter.addAction("android.intent.action.MOBILE_CONNECT");
        registerReceiver(mReceiver, filter);

    }

    private void onMoveFocusBorder(View focusView, float scale, float roundRadius) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusView, FocusBorder.OptionsFactory.get(scale, scale, roundRadius));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving its activity's window.
        if (logoutDialog.isShowing()) {
            logoutDialog.dismiss();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
