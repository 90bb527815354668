/*
 * Builds session-free processors for the videolive endpoints, type config and type item list. Both
 * use relative paths on the API host. On success they pass the raw data field as what 1, and
 * otherwise the whole ResponseResult as what 0. Request parameters are not set here; the caller
 * adds them with addParam before calling get or post.
 */
package cc.garneren.tv2.api;

import android.content.Context;
import android.os.Handler;

import cc.garneren.tv2.base.Processor;

public class VideoliveProcessors {
    public static final String TAG = "VideoliveProcessors";

    public static Processor newTypeConfigProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videolive/type_config", handler) {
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
     * Every Processor built for the same path shares one request id, so a handler that receives
     * both config and item replies tells them apart by arg1.
     */
    public static Processor newTypeItemListProcessor(Context context, Handler handler) {
        Processor processor = new Processor(context, "/videolive/type_item_list", handler) {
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
