/*
 * Shows a dialog whose QR code carries a login payload for another device to scan. show() either
 * reuses a token fetched less than 40 minutes ago or shows a loading image and asks the token
 * processor for a new one. The processor's Handler stores the token and its fetch time, then draws
 * the code, so token and tokenTime are shared between show() and the Handler.
 */
package cc.garneren.tv2.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cc.garneren.tv2.R;
import cc.garneren.tv2.api.CommonProcessors;
import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;
import cc.garneren.tv2.util.QRCodeUtils;
import cc.garneren.tv2.util.VLANServer;
import cc.garneren.tv2.util.WifiHelper;

import com.alibaba.fastjson.JSONObject;
import com.zhy.autolayout.utils.AutoUtils;

public class LoginDialog {

    private static final String TAG = LoginDialog.class.getSimpleName();

    private String token = null;
    private long tokenTime = 0;   //获取token的时间
    private Context context;
    private CustomDialog dialog;
    private Processor processor;

    private ImageView ivQrcodeLogin;
    private ImageView ivQrcodeDownload;

    public LoginDialog(Context context) {
        this.context = context;
        View view = View.inflate(this.context, R.layout.dialog_login, null);
        AutoUtils.auto(view);   //分辨率适配
        ivQrcodeLogin = view.findViewById(R.id.iv_qrcode_login);
        ivQrcodeDownload = view.findViewById(R.id.iv_qrcode_download);

        dialog = new CustomDialog.Builder(this.context).setContentView(view).create();
        // new Handler() binds to the looper of the thread running this constructor, so build the
        // dialog on the UI thread; handleMessage then runs there and may update the ImageView. The
        // processor field is read only when a message arrives, after it has been assigned.
        processor = CommonProcessors.newTokenProcessor(this.context, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "handleMessage");
                // Only replies whose arg1 matches the processor's request id are used, and only
                // what == 1 counts as success; any other reply leaves the loading image in place.
                if (msg.arg1 == processor.getRequestId()) {
                    if (msg.what == 1) {
                        JSONObject data = (JSONObject)msg.obj;
                        token = data.getString("token");
                        tokenTime = System.currentTimeMillis();
                        showLoginQrcode();
                    }
                }
            }
        });
    }

    private void showLoginQrcode() {
        WifiHelper wifi = WifiHelper.getInstance(context);
        JSONObject obj = new JSONObject();
        obj.put("type","login");
        obj.put("token", token);
        obj.put("device", Build.MODEL);
        obj.put("peerid", TVApplication.getInstance().getPeerid());
        obj.put("ssid", wifi.getWifiSSID());
        obj.put("host", wifi.getCurrentIpAddress());
        obj.put("port", VLANServer.PORT);
        String data = QRCodeUtils.encryptData(obj.toJSONString());
        Bitmap qrcode = QRCodeUtils.createImage480(data);
        // A null bitmap leaves the current image, such as the loading icon, on screen.
        if (qrcode != null) {
            setLoginQrcodeImage(qrcode);
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
            // The window is 40*60*1000 = 2,400,000 ms: a token fetched 30 minutes ago is reused at
            // once, while one fetched 45 minutes ago triggers a fresh request.
            if (token != null && tokenTime > 0 &&  System.currentTimeMillis() - tokenTime < 40 * 60 * 1000) {
                showLoginQrcode();
            } else {
                setLoginQrcodeLoading();
                processor.get();
            }
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setLoginQrcodeImage(Bitmap bitmap) {
        ivQrcodeLogin.setImageBitmap(bitmap);
    }

    public void setLoginQrcodeLoading() {
        ivQrcodeLogin.setImageResource(R.mipmap.ic_loading);
    }

}
