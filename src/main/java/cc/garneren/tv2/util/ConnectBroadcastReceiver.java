/*
 * Base class for phone-connect broadcasts. onReceive parses the intent's "data" extra with
 * fastjson and passes the result to the subclass's onConnect.
 */
package cc.garneren.tv2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * 手机连接广播接收器
 */
public abstract class ConnectBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onConnect(JSONObject.parseObject(intent.getStringExtra("data")));
    }

    public abstract void onConnect(JSONObject data);
}
