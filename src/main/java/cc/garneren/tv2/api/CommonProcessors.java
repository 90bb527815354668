/*
 * Builds Processor instances for the app's general endpoints: token, logout, recommendations and
 * version. Each factory returns an anonymous subclass bound to a relative path, which the base
 * class prefixes with the API host. The caller adds parameters and calls get or post. The result
 * reaches the given Handler as what 1 on success or 0 on failure, with arg1 holding the request id
 * shared by that path. Token and logout also change the application-wide session state before the
 * message is posted.
 */
package cc.garneren.tv2.api;

import android.content.Context;
import android.os.Handler;

import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;

import com.alibaba.fastjson.JSONObject;

public class CommonProcessors {
    public static final String TAG = "CommonProcessors";

    /**
     * The token call needs no session, since it is what obtains one. On success, the returned
     * object is stored as the user info and also sent as the message payload.
     */
    public static Processor newTokenProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/tv/token", handler) {
            @Override
            public boolean requireSession() {
                return false;
            }

            @Override
            public void onSuccessHandle(ResponseResult responseResult) {
                boolean success = false;
                Object msgData = responseResult;
                if (responseResult.isOK()) {
                    success = true;
                    JSONObject data = responseResult.getJSONObject();
                    msgData = data;
                    TVApplication.getInstance().setUserInfo(data);
                }
                handleMessage(success ? 1 : 0, msgData);
            }
        };
        return processor;
    }

    /**
     * Logout keeps the default session requirement, so with no logged-in user nothing is sent and
     * the handler gets what 2 instead. On success, the local session is cleared.
     */
    public static Processor newLogoutProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/tv/logout", handler) {
            @Override
            public void onSuccessHandle(ResponseResult responseResult) {
                boolean success = false;
                if (responseResult.isOK()) {
                    success = true;
                    TVApplication.getInstance().cleanUserSession();
                }
                // Unlike the other factories, the payload here is always the ResponseResult
                // itself, whether or not the call succeeded.
                handleMessage(success ? 1 : 0, responseResult);
            }
        };
        return processor;
    }

    /**
     * Recommendations and version both skip the session check and pass the raw data field through
     * on success, whatever JSON type it holds.
     */
    public static Processor newVideoRecommendProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/tv/video_recommend", handler) {
            @Override
            public boolean requireSession() {
                return false;
            }

            @Override
            public void onSuccessHandle(ResponseResult responseResult) {
                boolean success = false;
                Object msgData = responseResult;
                if (responseResult.isOK()) {
                    success = true;
                    msgData = responseResult.getData();
                }
                handleMessage(success ? 1 : 0, msgData);
            }
        };
        return processor;
    }

    public static Processor newVersionProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/tv/version", handler) {
            @Override
            public boolean requireSession() {
                return false;
            }

            @Override
            public void onSuccessHandle(ResponseResult responseResult) {
                boolean success = false;
                Object msgData = responseResult;
                if (responseResult.isOK()) {
                    success = true;
                    msgData = responseResult.getData();
                }
                handleMessage(success ? 1 : 0, msgData);
            }
        };
        return processor;
    }
}
