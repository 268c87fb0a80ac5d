package com.torritor.stub.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.wx.BuildConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's servers (SY_SERVER, WEB_SERVER, AD_SERVER, AD_PATCH_SERVER, LOG_SERVER,
 * MH_LOG_SERVER, SY_IPV6_SERVER): one JDK HTTP server on 127.0.0.1 with a small router. Each owner
 * registers its endpoints (CoreEndpoints, LoginEndpoints, CpsEndpoints; a path ending in "/" also answers
 * every path under it that has no route of its own); answers are computed from the
 * request and from what the server was given (give()). Every request is recorded (received()).
 */
public class PlatformServer {
    public static final String CONFIG_KEY = "configLocal";

    /** Computes the answer to one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** Form fields or the top level of a JSON object body (JSON values as Gson reads them). */
        public final Map<String, Object> body;
        public final String rawBody;
        public final InetAddress remote;

        Request(String method, String path, Map<String, String> query, Map<String, Object> body, String rawBody, InetAddress remote) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.rawBody = rawBody;
            this.remote = remote;
        }

        /** A query or body value as text (whole numbers without ".0"), null when absent. */
        public String param(String key) {
            Object v = query.containsKey(key) ? query.get(key) : body.get(key);
            if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
            return v == null ? null : String.valueOf(v);
        }
    }

    public static final class Response {
        public final int status;
        public final String json;

        public Response(int status, String json) {
            this.status = status;
            this.json = json;
        }

        public static Response ok(Object body) {
            return new Response(200, body instanceof String ? (String) body : GSON.toJson(body));
        }

        /** The platform's SyResp form: {ret, msg, content}. */
        public static Response sy(int ret, String msg, Object content) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ret", ret);
            m.put("msg", msg);
            m.put("content", content);
            return ok(m);
        }
    }

    public static final Gson GSON = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();
    private final Map<String, Object> given = new ConcurrentHashMap<>();
    private HttpServer server;

    public void handle(String method, String path, Handler handler) {
        routes.put(method.toUpperCase() + " " + path, handler);
    }

    /** Hands the server data it answers from (orders, configs, ...). */
    public void give(String key, Object value) {
        given.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T given(String key) {
        return (T) given.get(key);
    }

    public List<Request> received() {
        return received;
    }

    public PlatformServer start() throws IOException {
        CoreEndpoints.register(this);
        LoginEndpoints.register(this);
        CpsEndpoints.register(this);
        // Listens only on loopback at a port the system picks, so the app reaches it only after
        // useInApp points the configured hosts at baseUrl(), unlike the remote platform hosts.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Adds an environment whose hosts are this server (same path suffixes) to
     * BuildConfig.DEBUG_HOST_CONFIG_MAP and selects it, as switchSdkConfig would.
     */
    public void useInApp() {
        Map<String, String> hosts = new HashMap<>();
        for (Map.Entry<String, String> e : BuildConfig.HOST_CONFIG.entrySet()) {
            String v = e.getValue();
            if (v.startsWith("http")) {
                URI uri = URI.create(v);
                v = baseUrl() + (uri.getRawPath() == null ? "" : uri.getRawPath());
            }
            hosts.put(e.getKey(), v);
        }
        hosts.put("CONFIG_NAME", "本地服务");
        hosts.put("sort", "9");
        BuildConfig.DEBUG_HOST_CONFIG_MAP.put(CONFIG_KEY, hosts);
        SyGlobalUtils.instance().getDebugConfig().setConfig(CONFIG_KEY);
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, Object> body = new HashMap<>();
        if (type != null && type.contains("json") && raw.trim().startsWith("{")) {
            body = GSON.fromJson(raw, new TypeToken<Map<String, Object>>() {}.getType());
        } else if (!raw.isEmpty()) {
            body.putAll(form(raw));
        }
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), form(ex.getRequestURI().getRawQuery()),
                body, raw, ex.getRemoteAddress().getAddress());
        received.add(req);
        Handler handler = routes.get(req.method + " " + req.path);
        for (Map.Entry<String, Handler> r : routes.entrySet()) {
            if (handler == null && r.getKey().endsWith("/") && (req.method + " " + req.path).startsWith(r.getKey())) handler = r.getValue();
        }
        Response resp;
        try {
            resp = handler == null ? new Response(404, "{\"msg\":\"no endpoint " + req.path + "\"}") : handler.handle(req);
        } catch (Exception e) {
            resp = new Response(500, GSON.toJson(Map.of("msg", String.valueOf(e))));
        }
        byte[] bytes = resp.json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(resp.status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
