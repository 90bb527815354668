/*
 * Thin wrappers that build OkHttp requests and run them asynchronously on one shared client,
 * created on first use. Each method turns a string map into query parameters, headers, a form body
 * or a multipart body, then enqueues the call. Results reach the given Callback on an OkHttp
 * background thread, not the main thread. The tag is attached to the request so callers can find
 * or cancel calls by it later.
 */
package cc.garneren.tv2.util;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP请求帮助类（共用一个OkHttp客户端）
 */
public class HttpHelper {
    /**
     * Created on first use by getClient. Sharing one client reuses its connection pool and thread
     * pool across all requests.
     */
    private static OkHttpClient mClient;

    /**
     * Synchronized so that two threads making the first request at the same moment cannot build
     * two clients.
     */
    private static synchronized OkHttpClient getClient() {
        if (mClient == null) {
            // Allows 15 s to connect and 30 s between reads. A slower server makes the call fail
            // through Callback.onFailure.
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /**
     * GET请求，参数作为查询串
     */
    public static void get(String url, Map<String, String> params, Callback callback, Object tag) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, before anything
        // is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are sent as empty strings rather than dropped: {"q": null} gives
                // ?q=. addQueryParameter percent-encodes both keys and values.
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).tag(tag).build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * GET请求，带请求头
     */
    public static void get(String url, Map<String, String> headers, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any earlier value with the same name, so each key sends at
                // most one value.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        getClient().newCall(builder.build()).enqueue(callback);
    }

    /**
     * POST表单请求
     */
    public static void post(String url, Map<String, String> params, Callback callback, Object tag) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values become empty form fields, the same as in the GET variant.
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).tag(tag).build();
        getClient().newCall(request).enqueue(callback);
    }

    /**
     * 上传文件（multipart），参数作为表单字段
     */
    public static void upload(String url, Map<String, String> params, String name, String filename, File file, Callback callback, Object tag) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        body.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("image/*"), file));
        Request request = new Request.Builder().url(url).post(body.build()).tag(tag).build();
        getClient().newCall(request).enqueue(callback);
    }
}
