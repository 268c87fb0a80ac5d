package com.torritor.stub.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform's login and order endpoints on PlatformServer:
 * user/oauth/token (the game's second verification: a token only for a known app key, a correct
 * sign and an authorize code the login page got) and /pay/order/show (unpaid unless a run marked
 * the order paid), /pay/voucher/show/list (the vouchers a run gave the user) and
 * /user/anti-addiction/beat (answers the user it was sent); these two refuse a request without
 * appkey or user. A run hands the server its data with app(), login(), payOrder() and vouchers().
 */
public final class LoginEndpoints {

    /** The app's key and secret, as the platform knows them. */
    public static void app(PlatformServer server, String appKey, String appSecret) {
        server.give("app:" + appKey, appSecret);
    }

    /** The login page's sign-in on the server: returns the authorize code it hands to the SDK. */
    public static String login(PlatformServer server, int userId, String userName) {
        String code = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id", userId);
        user.put("user_name", userName);
        server.give("code:" + code, user);
        return code;
    }

    /** Marks an order paid (a run's own call; nothing else pays). */
    public static void payOrder(PlatformServer server, String orderId) {
        server.give("paid:" + orderId, Boolean.TRUE);
    }

    /** The vouchers the platform holds for a user, each sent to the SDK as given. */
    public static void vouchers(PlatformServer server, int userId, List<Map<String, Object>> vouchers) {
        server.give("vouchers:" + userId, vouchers);
    }

    public static void register(PlatformServer server) {
        server.handle("POST", "/pay/voucher/show/list", req -> {
            String userId = req.param("user_id");
            if (req.param("appkey") == null || userId == null) return PlatformServer.Response.sy(0, "appkey 或 user_id 为空", null);
            List<Object> vouchers = server.given("vouchers:" + userId);
            return PlatformServer.Response.sy(1, "success", vouchers == null ? List.of() : vouchers);
        });
        server.handle("POST", "/user/anti-addiction/beat", req -> {
            String userId = req.param("user_id");
            if (req.param("appkey") == null || userId == null) return PlatformServer.Response.sy(0, "appkey 或 user_id 为空", null);
            return PlatformServer.Response.sy(1, "success", Map.of("user_id", userId));
        });
        server.handle("POST", "/user/oauth/token", req -> {
            String code = req.param("authorize_code");
            String appKey = req.param("app_key");
            String time = req.param("time");
            String secret = appKey == null ? null : server.given("app:" + appKey);
            if (secret == null) return PlatformServer.Response.sy(0, "app_key 无效", null);
            String sign = md5(String.format("authorize_code=%s&app_key=%s&jh_sign=%s&time=%s", code, appKey, secret, time));
            if (!sign.equals(req.param("sign"))) return PlatformServer.Response.sy(0, "签名错误", null);
            Map<String, Object> user = code == null ? null : server.given("code:" + code);
            if (user == null || user.containsKey("access_token")) return PlatformServer.Response.sy(0, "授权码无效", null);
            // An authorize code is exchanged once.
            user.put("access_token", UUID.randomUUID().toString());
            Map<String, Object> content = new LinkedHashMap<>(user);
            content.put("game_id", appKey);
            content.put("is_adult", 1);
            return PlatformServer.Response.sy(1, "success", content);
        });
        server.handle("POST", "/pay/order/show", req -> {
            String orderId = req.param("order_id");
            if (orderId == null) return PlatformServer.Response.sy(0, "order_id 为空", null);
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("order_id", orderId);
            content.put("status", server.given("paid:" + orderId) != null ? 1 : 0);
            return PlatformServer.Response.sy(1, "success", content);
        });
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
