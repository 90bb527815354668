/*
 * Base class for phone search-result broadcasts. onReceive parses the intent's "data" extra with
 * fastjson and passes the result to the subclass's onSearch.
 */
package cc.garneren.tv2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * 手机搜索结果广播接收器
 */
public abstract class SearchBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onSearch(JSONObject.parseObject(intent.getStringExtra("data")));
    }

    public abstract void onSearch(JSONObject data);
}
