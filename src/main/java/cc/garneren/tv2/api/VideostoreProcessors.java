/*
 * Builds processors for the videostore endpoints: a store list, two store info variants and two
 * directory info variants. All follow the base pattern: what 1 carries the response data and what
 * 0 the ResponseResult, posted to the Handler given at creation. Only store info writes shared
 * state, saving the returned object as the user's videostore in the application singleton.
 */
package cc.garneren.tv2.api;

import android.content.Context;
import android.os.Handler;

import cc.garneren.tv2.base.Processor;
import cc.garneren.tv2.base.TVApplication;

import com.alibaba.fastjson.JSONObject;

/**
 * 饭片库
 */
public class VideostoreProcessors {
    public static final String TAG = "VideostoreProcessors";

    /**
     * The store list call is session-free. It expects the data field to be a JSON object or null,
     * because getJSONObject casts it without a check.
     */
    public static Processor newStoreListProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videostore/store_list", handler) {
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
                }
                handleMessage(success ? 1 : 0, msgData);
            }
        };
        return processor;
    }

    /**
     * Store info also runs without a session. On success the same object goes into TVApplication
     * and into the message, so listeners receive exactly what was stored.
     */
    public static Processor newStoreInfoProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videostore/store_info", handler) {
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
                    TVApplication.getInstance().setUserVideostore(data);
                }
                handleMessage(success ? 1 : 0, msgData);
            }
        };
        return processor;
    }

    /**
     * The second store info variant returns the data field untyped and stores nothing in the
     * application.
     */
    public static Processor newStoreInfo2Processor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videostore/store_info2", handler) {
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

    /**
     * Directory info is the only videostore call that keeps the default session requirement. With
     * no logged-in user, onNotLoggedHandle shows a toast and posts what 2 without sending
     * anything.
     */
    public static Processor newDirInfoProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videostore/directory_info", handler) {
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

    /**
     * The second directory info variant is session-free and otherwise matches directory info.
     */
    public static Processor newDirInfo2Processor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videostore/directory_info2", handler) {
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
