/*
 * Fetches the current user's info, which needs a session. On success, the returned object is
 * stored as the application's user info and posted as what 1.
 */
package cc.garneren.tv2.api;

import android.content.Context;
import android.os.Handler;

import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户类处理
 */
public class UserProcessors {
    public static final String TAG = "UserProcessors";

    public static Processor newInfoProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/user/info", handler) {
            @Override
            public void onSuccessHandle(ResponseResult responseResult) {
                boolean success = false;
                Object msgData = responseResult;
                if (responseResult.isOK()) {
                    success = true;
                    JSONObject data = responseResult.getJSONObject();
                    msgData = data;
                    TVApplication.getInstance().setUserInfo(data);
                } else if (responseResult.getErrcode() != 401) { // 401为请求失败（连不上服务器），会话保留
                    TVApplication.getInstance().cleanUserSession();
                }
                handleMessage(success ? 1 : 0, msgData);
            }
        };
        return processor;
    }
}
