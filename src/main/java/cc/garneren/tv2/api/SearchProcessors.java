/*
 * Builds processors for the two search endpoints, which use full URLs and so are not prefixed with
 * the API host. Both keep the default session requirement, so a logged-out user gets what 2 and no
 * request is sent. Otherwise what 1 carries the raw data field and what 0 carries the whole
 * ResponseResult.
 */
package cc.garneren.tv2.api;

import android.content.Context;
import android.os.Handler;

import cc.garneren.tv2.base.Processor;

/**
 * 搜索类处理
 */
public class SearchProcessors {
    public static final String TAG = "SearchProcessors";

    public static Processor newVideoSearchProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "http://search.app.example/video_search", handler) {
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
     * Differs from the search processor only in its endpoint; the success handling is the same.
     */
    public static Processor newVideoDetailProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "http://search.app.example/video_detail", handler) {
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
