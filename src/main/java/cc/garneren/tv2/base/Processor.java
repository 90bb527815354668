/*
 * Base class for every API call. A subclass fixes the endpoint and implements onSuccessHandle; the
 * caller adds parameters and calls get, post or upload. The reply returns through one shared
 * OkHttp callback that wraps it in a ResponseResult. Subclasses report to the caller's Handler
 * through handleMessage, whose arg1 is a request id shared by all Processors with the same URL and
 * kept in a static map. Each send first checks the session requirement and then appends the
 * session id and peer id from TVApplication. Network failures, unparsable bodies and send-time
 * exceptions all reach onSuccessHandle as errcode 401 instead of being thrown.
 */
package cc.garneren.tv2.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.garneren.tv2.R;
import cc.garneren.tv2.util.HttpHelper;
import cc.garneren.tv2.util.StringUtils;
import cc.garneren.tv2.util.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 请求处理抽象类
 */
public abstract class Processor {
    public final String TAG = Processor.class.getSimpleName();

    /**
     * Holds the last id handed out, so the first new URL gets 1001, the next 1002, and so on.
     */
    private static int requestIdCounter = 1000;

    /**
     * Static across all instances and keyed by URL digest, so two Processors for the same endpoint
     * report the same request id.
     */
    private static final Map<String, Integer> requestConfig = new HashMap<String, Integer>();
    private Context context = null;
    private Handler handler = null;
    private String requestUrl = null;
    private String requestUrlMD5 = null;
    /**
     * Parameters accumulate over repeated calls on the same instance, since nothing clears them;
     * sessionid and peerid are overwritten on each send.
     */
    private Map<String, String> requestParams = null;

    /**
     * Per-instance set of caller-chosen keys, touched only by the three cache methods below.
     */
    private Map<String, Integer> cacheRequestMap = null;

    public Processor(Context context, String url) {
        this(context, url, null);
    }

    public Processor(Context context, String url, Handler handler) {
        this.context = context;
        // A URL starting with "http" is used as is; anything else is appended to the API host, so
        // a path like /tv/token becomes the host followed by that path.
        if(url.startsWith("http")) {
            this.requestUrl = url;
        } else {
            this.requestUrl = "http://api.app.example" + url;
        }
        this.requestUrlMD5 = StringUtils.md5(this.requestUrl);
        this.handler = handler;
        this.requestParams = new HashMap<String, String>();

        this.cacheRequestMap = new HashMap<String, Integer>();
        // Must run after requestUrlMD5 is set, because it registers that key.
        initConfig();
    }

    /**
     * Assigns an id only the first time a URL digest is seen; later Processors for the same URL
     * reuse the stored id.
     */
    private synchronized void initConfig() {
        if(!requestConfig.containsKey(this.requestUrlMD5)){
            requestIdCounter++;
            requestConfig.put(this.requestUrlMD5, requestIdCounter);
        }
    }

    private Callback mResponseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.i("XProcessor", "onFailure:" + call.request().url());
            // Passing a null JSON object makes ResponseResult report errcode 401, so a network
            // failure reaches subclasses as an ordinary failed result carrying the request's tag.
            onSuccessHandle(new ResponseResult(null, call.request().tag()));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read in full as a string whatever the HTTP status, so an error status
            // with a JSON body is still parsed.
            String result = response.body().string();
            Log.i("XProcessor", result);
            JSONObject json = null;
            try {
                json = JSONObject.parseObject(result);
            } catch (Exception e) { // 不是JSON对象（如出错网页）：按请求失败处理
            }
            // json is null here if parsing failed, which yields errcode 401. A JSON object missing
            // any of errcode, errinfo or data keeps the default errcode 1.
            onSuccessHandle(new ResponseResult(json, call.request().tag()));
        }
    };

    /**
     * 添加缓存请求
     */
    public void addCacheRequest(String paramKey){
        this.cacheRequestMap.put(paramKey, 1);
    }

    /**
     * 移除缓存请求
     */
    public void delCacheRequest(String paramKey){
        this.cacheRequestMap.remove(paramKey);
    }

    /**
     * 检查缓存请求
     */
    public boolean checkCacheRequest(String paramKey){
        return this.cacheRequestMap.containsKey(paramKey);
    }

    /**
     * A null value is sent as an empty string and a null key is ignored; the processor is returned
     * for chaining.
     */
    public Processor addParam(String key, Object value){
        if(key != null){
            if(value == null) value = "";
            this.requestParams.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * Unlike addParam, entries with null values are skipped entirely, leaving any earlier value
     * for that key in place.
     */
    public Processor addParams(Map<String, Object> params){
        if(params != null){
            Object value;
            Set<String> keys = params.keySet();
            for (String key : keys){
                value = params.get(key);
                if(value != null) {
                    this.requestParams.put(key, String.valueOf(value));
                }
            }
        }
        return this;
    }

    /**
     * 判断是否需要会话串
     */
    public boolean requireSession(){
        // By default a call needs a logged-in user; factories override this to return false for
        // public endpoints.
        return true;
    }

    /**
     * 请求完成时处理
     */
    public abstract void onSuccessHandle(ResponseResult responseResult);

    /**
     * 未登陆处理
     */
    public void onNotLoggedHandle(Object tag){
        // Shows the toast and posts what 2 with no payload; the tag is not used here.
        ToastUtils.showShortSafe(R.string.tip_user_not_login);
        handleMessage(2, null);
    }

    /**
     * 处理消息事件
     */
    public void handleMessage(int what, Object object){
        // Without a handler the result is dropped silently. By the subclasses' convention what is
        // 1, 0 or 2, and arg1 lets one handler tell apart replies from different endpoints.
        if(handler != null){
            Message message = new Message();
            message.what = what;
            message.arg1 = getRequestId();
            message.obj = object;
            handler.sendMessage(message);
        }
    }

    /**
     * 获取请求ID
     */
    public int getRequestId(){
        // The constructor always registers this URL's digest, so the lookup finds an entry for any
        // constructed instance.
        return requestConfig.get(this.requestUrlMD5).intValue();
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * Get请求
     */
    public void get(){
        get(null);
    }
    public void get(Object tag){
        // The session check runs before any parameter is added, so a rejected call leaves
        // requestParams untouched.
        if(requireSession() && !TVApplication.getInstance().isUserLogged()){
            onNotLoggedHandle(tag);
            return;
        }
        // These are added on every send, even for session-free endpoints, using the values the
        // application singleton holds at send time.
        requestParams.put("sessionid", TVApplication.getInstance().getSessionid());
        requestParams.put("peerid", TVApplication.getInstance().getPeerid());
        try {
            HttpHelper.get(requestUrl, requestParams, mResponseCallback, tag);
        }catch (Exception e){
            // An exception while building or sending the request is reported like a network
            // failure, with errcode 401 and the caller's tag.
            onSuccessHandle(new ResponseResult(null, tag));
        }
    }

    /**
     * Post请求
     */
    public void post(){
        post(null);
    }
    /**
     * Follows the same flow as get, but sends through HttpHelper.post.
     */
    public void post(Object tag){
        if(requireSession() && !TVApplication.getInstance().isUserLogged()){
            onNotLoggedHandle(tag);
            return;

        }
        requestParams.put("sessionid", TVApplication.getInstance().getSessionid());
        requestParams.put("peerid", TVApplication.getInstance().getPeerid());
        try {
            HttpHelper.post(requestUrl, requestParams, mResponseCallback, tag);
        }catch (Exception e){
           onSuccessHandle(new ResponseResult(null, tag));
        }

    }

    /**
     * Post文件（类型固定为image）
     */
    public void upload(String tag, String filename, File file) {
        // Applies the same session check and common parameters, then passes the fixed string
        // "image", the filename and the file to HttpHelper.upload.
        if(requireSession() && !TVApplication.getInstance().isUserLogged()){
            onNotLoggedHandle(tag);
            return;
        }
        requestParams.put("sessionid", TVApplication.getInstance().getSessionid());
        requestParams.put("peerid", TVApplication.getInstance().getPeerid());
        try {
            HttpHelper.upload(requestUrl, requestParams, "image", filename, file, mResponseCallback, tag);
        } catch (Exception e) {
            onSuccessHandle(new ResponseResult(null, tag));
        }
    }

    /**
     * 请求结果
     */
    public class ResponseResult {
        /**
         * Keys of the reply envelope; errcode, errinfo and data must all be present for the
         * constructor to read the reply.
         */
        public static final String KEY_ERRCODE = "errcode";
        public static final String KEY_ERRINFO = "errinfo";
        public static final String KEY_DATATYPE = "datatype";
        public static final String KEY_DATA = "data";

        public static final String DATATYPE_OBJECT = "json";
        public static final String DATATYPE_ARRAY = "array";

        /**
         * The default of 1 counts as a failure, so a reply missing any expected key is never OK.
         */
        private int errcode = 1;
        private String errinfo = null;
        private String datatype = null;
        private Object data = null;
        private Object tag = null;
        public ResponseResult(JSONObject result) {
            this(result, null);
        }
        public ResponseResult(JSONObject result, Object tag){
            if(result != null){
                // If any of the three keys is missing, none of them is read and errcode stays 1.
                if(result.containsKey(KEY_ERRCODE) && result.containsKey(KEY_ERRINFO) && result.containsKey(KEY_DATA)) {
                    this.errcode = result.getIntValue(KEY_ERRCODE);
                    this.errinfo = result.getString(KEY_ERRINFO);
                    this.data = result.get(KEY_DATA);
                }
            } else {
                // A null reply covers network failure, an unparsable body and send exceptions;
                // this 401 is set locally and is not an HTTP status.
                this.errcode = 401;
                this.errinfo = "REQUEST_FAILED";
            }
            this.tag = tag;
            // This runs in the constructor, so any reply with 4101 clears the session and shows
            // the toast before the subclass sees the result.
            if(this.errcode == 4101) { //用户会话已经过期
                TVApplication.getInstance().cleanUserSession();
                ToastUtils.showShortSafe(R.string.tip_user_session_invalid);
            }
        }
        /***
            "errcode":0,    //错误代码
            "errinfo":"ERRINFO",    //错误信息
            "datatype":"json",    //数据类型：json对象或json数组
            "data":{}    //json数据对象或数组
        */
        public int getErrcode() {
            return errcode;
        }

        public void setErrcode(int errcode) {
            this.errcode = errcode;
        }

        public String getErrinfo() {
            return errinfo;
        }

        public void setErrinfo(String errinfo) {
            this.errinfo = errinfo;
        }

        public String getDatatype() {
            return datatype;
        }

        public void setDatatype(String datatype) {
            this.datatype = datatype;
        }

        public JSONObject getJSONObject(){
            // The cast is unchecked, so data must be a JSON object or null or a ClassCastException
            // is thrown.
            return (JSONObject) this.data;
        }

        public JSONArray getJSONArray(){
            // Likewise, data must be a JSON array or null.
            return (JSONArray) this.data;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public boolean isOK(){
            // Only errcode 0 counts as success; a malformed reply (1) and no reply (401) both
            // fail.
            return errcode == 0;
        }

        @Override
        public String toString() {
            return "errcode:" + errcode + ", errinfo:" + errinfo;
        }
    }

}
