/*
 * Stand-in for tv2's API server (api.app.example, search.app.example) and the video pages it links
 * to, which cannot be had here: a small working replacement on the JDK's HTTP server. Every answer
 * is computed from the request and the JSON data file (api-data.json beside this file). The app is
 * pointed at it with the standard proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port),
 * so it receives absolute request URIs and serves by host and path.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {
    public static final String DATA_FILE = "stubs/apiserver/api-data.json";
    /** Stores per store_list page: small, so that the data file's stores take more than one page. */
    private static final int PAGE_SIZE = 2;
    /** A plain field of a multipart/form-data body (file parts carry a filename and are skipped). */
    private static final Pattern FORM_FIELD = Pattern.compile("form-data; name=\"([^\"]*)\"\r\n(?:Content-Length: \\d+\r\n)?\r\n(.*?)\r\n--", Pattern.DOTALL);

    private final JSONObject mData;
    /** sessionid -> user, as phones logged in; a logout removes the session. */
    private final Map<String, JSONObject> mSessions = new HashMap<String, JSONObject>();
    private HttpServer mServer;

    private ApiServer(JSONObject data) {
        mData = data;
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            mSessions.put(user.getString("sessionid"), user);
        }
    }

    /** Starts the replacement on 127.0.0.1:port (0 = a free port) with the given data file. */
    public static ApiServer start(int port, File dataFile) throws IOException {
        ApiServer api = new ApiServer(JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8")));
        api.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.mServer.createContext("/", api);
        api.mServer.start();
        return api;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            Map<String, String> params = parse(uri.getRawQuery());
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                for (Matcher m = FORM_FIELD.matcher(body); m.find(); ) {
                    params.put(m.group(1), m.group(2));
                }
            } else {
                params.putAll(parse(body));
            }
            if (host.equals("api.app.example") || host.equals("search.app.example")) {
                JSONObject answer;
                try {
                    answer = ok(api(host, uri.getPath(), params));
                } catch (ApiError e) {
                    answer = new JSONObject();
                    answer.put("errcode", e.code);
                    answer.put("errinfo", e.getMessage());
                    answer.put("data", null);
                }
                send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue));
            } else {
                JSONObject page = mData.getJSONObject("pages").getJSONObject("http://" + host + uri.getPath());
                if (page == null) {
                    send(exchange, 404, "text/html", "<html><title>404</title></html>");
                } else {
                    send(exchange, 200, page.getString("type"), page.getString("body"));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Object api(String host, String path, Map<String, String> p) throws ApiError {
        if (host.equals("search.app.example")) {
            user(p, true);
            if (path.equals("/video_search")) {
                JSONArray result = new JSONArray();
                for (Object o : mData.getJSONArray("videos")) {
                    JSONObject video = (JSONObject) o;
                    if (video.getString("title").contains(p.get("keywords"))) {
                        result.add(pick(video, "title", "source", "type", "pageurl"));
                    }
                }
                return result;
            } else if (path.equals("/video_detail")) {
                return find("videos", "pageurl", p.get("pageurl")).getJSONArray("episodes");
            }
        } else if (path.equals("/tv/token")) {
            JSONObject token = new JSONObject();
            token.put("token", UUID.randomUUID().toString().replace("-", ""));
            return token;
        } else if (path.equals("/tv/logout")) {
            user(p, true);
            synchronized (mSessions) {
                mSessions.remove(p.get("sessionid"));
            }
            return new JSONObject();
        } else if (path.equals("/user/info")) {
            JSONObject user = user(p, true);
            JSONObject info = pick(user, "username", "nickname", "faceimg", "score");
            for (Object o : mData.getJSONArray("stores")) {
                JSONObject store = (JSONObject) o;
                if (user.getString("username").equals(store.getString("owner"))) {
                    info.put("videostore", pick(store, "storeid", "status", "name", "profile"));
                }
            }
            return info;
        } else if (path.equals("/tv/video_recommend")) {
            return mData.getJSONArray("recommend");
        } else if (path.equals("/tv/version")) {
            JSONObject newest = null;
            for (Object o : mData.getJSONArray("versions")) {
                JSONObject v = (JSONObject) o;
                if (newest == null || v.getIntValue("versioncode") > newest.getIntValue("versioncode")) {
                    newest = v;
                }
            }
            return newest;
        } else if (path.equals("/videolive/type_config")) {
            JSONArray groups = new JSONArray();
            for (Object o : mData.getJSONArray("live")) {
                JSONObject group = pick((JSONObject) o, "itemid", "name");
                JSONArray items = new JSONArray();
                for (Object i : ((JSONObject) o).getJSONArray("items")) {
                    items.add(pick((JSONObject) i, "itemid", "name"));
                }
                group.put("items", items);
                groups.add(group);
            }
            return groups;
        } else if (path.equals("/videolive/type_item_list")) {
            JSONObject group = find("live", "itemid", p.get("type"));
            for (Object i : group.getJSONArray("items")) {
                if (((JSONObject) i).getString("itemid").equals(p.get("subtype"))) {
                    JSONArray channels = new JSONArray();
                    for (Object c : ((JSONObject) i).getJSONArray("channels")) {
                        channels.add(pick((JSONObject) c, "title", "livetime", "profile", "urltype", "pageurl"));
                    }
                    return channels;
                }
            }
            throw new ApiError(404, "NO_SUCH_ITEM");
        } else if (path.equals("/videostore/store_list")) {
            int pagenum = Math.max(1, p.containsKey("pagenum") ? Integer.parseInt(p.get("pagenum")) : 1);
            JSONArray stores = mData.getJSONArray("stores");
            JSONArray page = new JSONArray();
            for (int i = (pagenum - 1) * PAGE_SIZE; i < stores.size() && i < pagenum * PAGE_SIZE; i++) {
                page.add(store(stores.getJSONObject(i), null, false));
            }
            JSONObject list = new JSONObject();
            list.put("total", stores.size());
            list.put("pagenum", pagenum);
            list.put("data", page);
            return list;
        } else if (path.startsWith("/videostore/")) {
            boolean access = path.endsWith("2");
            JSONObject user = user(p, path.equals("/videostore/directory_info"));
            JSONObject store = find("stores", "storeid", p.get("storeid"));
            if (path.startsWith("/videostore/store_info")) {
                return store(store, user, access);
            } else if (path.startsWith("/videostore/directory_info")) {
                return directory(store, Integer.parseInt(p.get("dirid")), user, access);
            }
        }
        throw new ApiError(404, "NO_SUCH_API");
    }

    /** A store as the list and store_info show it; with access, also owner/free/subscribed for the user. */
    private JSONObject store(JSONObject store, JSONObject user, boolean access) {
        JSONObject info = pick(store, "storeid", "status", "name", "profile", "score");
        info.put("resnum", store.getJSONArray("ress").size());
        info.put("subscribers", store.getJSONArray("subscribers").size());
        if (access) {
            putAccess(info, store, user);
        }
        return info;
    }

    private void putAccess(JSONObject out, JSONObject store, JSONObject user) {
        String username = user == null ? null : user.getString("username");
        out.put("owner", username != null && username.equals(store.getString("owner")) ? 1 : 0);
        out.put("free", store.getIntValue("free"));
        out.put("subscribed", username != null && store.getJSONArray("subscribers").contains(username) ? 1 : 0);
    }

    private JSONObject directory(JSONObject store, int dirid, JSONObject user, boolean access) throws ApiError {
        JSONArray allDirs = store.getJSONArray("dirs");
        JSONArray allRess = store.getJSONArray("ress");
        boolean known = dirid == 0;
        JSONArray dirs = new JSONArray();
        for (Object o : allDirs) {
            JSONObject d = (JSONObject) o;
            known |= d.getIntValue("dirid") == dirid;
            if (d.getIntValue("parent") == dirid) {
                JSONObject dir = pick(d, "dirid", "title");
                dir.put("dirnum", count(allDirs, "parent", d.getIntValue("dirid")));
                dir.put("resnum", count(allRess, "dirid", d.getIntValue("dirid")));
                dirs.add(dir);
            }
        }
        if (!known) {
            throw new ApiError(404, "NO_SUCH_DIR");
        }
        JSONArray ress = new JSONArray();
        for (Object o : allRess) {
            if (((JSONObject) o).getIntValue("dirid") == dirid) {
                ress.add(pick((JSONObject) o, "title", "episodeid", "pageurl"));
            }
        }
        JSONObject out = new JSONObject();
        out.put("dirid", dirid);
        out.put("dirs", dirs);
        out.put("ress", ress);
        if (access) {
            putAccess(out, store, user);
        }
        return out;
    }

    /** The session's user; an unknown or logged-out session is 4101, none is an error only when required. */
    private JSONObject user(Map<String, String> p, boolean required) throws ApiError {
        String sessionid = p.get("sessionid");
        if (sessionid == null || sessionid.isEmpty()) {
            if (required) {
                throw new ApiError(4101, "SESSION_INVALID");
            }
            return null;
        }
        synchronized (mSessions) {
            JSONObject user = mSessions.get(sessionid);
            if (user == null) {
                throw new ApiError(4101, "SESSION_INVALID");
            }
            return user;
        }
    }

    private JSONObject find(String table, String key, String value) throws ApiError {
        for (Object o : mData.getJSONArray(table)) {
            if (String.valueOf(((JSONObject) o).get(key)).equals(value)) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(404, "NOT_FOUND");
    }

    private static int count(JSONArray rows, String key, int value) {
        int n = 0;
        for (Object o : rows) {
            if (((JSONObject) o).getIntValue(key) == value) {
                n++;
            }
        }
        return n;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            if (from.containsKey(key)) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("errcode", 0);
        answer.put("errinfo", "OK");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String info) {
            super(info);
            this.code = code;
        }
    }
}
