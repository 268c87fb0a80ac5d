package com.torritor.stub.server;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in endpoints of the ad server (report check), the ad-patch server (orders to re-report),
 * the MH log server (sdk log, key md5(salt + seconds)) and the CPS log server. Answers come from the
 * request and from what the server was given or has received.
 */
public final class CpsEndpoints {
    /** give(PAID_ORDERS, List of maps user_id, order_sn, money (fen), goods_id, goods_name): paid orders. */
    public static final String PAID_ORDERS = "cps.paidOrders";
    /** give(CAN_REPORT, Predicate of the check request) replaces the server's own canReport rule. */
    public static final String CAN_REPORT = "cps.canReport";
    /** The salt the SDK makes the sdk log key with. */
    static final String SALT = "REPLACE_WITH_SALT";
    static final int AUTO_REPORT_TIME = 600;
    static final int PATCH_INTERVAL = 3600;

    public static void register(PlatformServer server) {
        Set<String> allowed = ConcurrentHashMap.newKeySet();
        Set<String> handedOut = ConcurrentHashMap.newKeySet();
        server.handle("POST", "/sdk/report/check", req -> {
            if (empty(req.param("appkey"))) return new PlatformServer.Response(400, ad(1, "appkey required", null));
            Predicate<PlatformServer.Request> rule = server.given(CAN_REPORT);
            // Own rule: each type is reported once per user and extra id (activation once, each order once).
            boolean can = rule != null ? rule.test(req)
                    : allowed.add(req.param("type") + "|" + req.param("user_id") + "|" + req.param("extra_id"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("canReport", can ? 1 : 0);
            data.put("price", empty(req.param("price")) ? BigDecimal.ZERO : new BigDecimal(req.param("price")));
            data.put("autoReport", true);
            data.put("autoReportTime", AUTO_REPORT_TIME);
            return PlatformServer.Response.ok(ad(0, "ok", data));
        });
        server.handle("POST", "/sdk/log/", req -> {
            String time = req.param("time");
            if (empty(time) || !md5(SALT + time).equalsIgnoreCase(String.valueOf(req.param("yw_key")))) {
                return new PlatformServer.Response(403, ad(403, "bad yw_key", null));
            }
            return PlatformServer.Response.ok(ad(0, "ok", req.path.substring("/sdk/log/".length())));
        });
        server.handle("POST", "/sdk/patch/order/list", req -> {
            Set<String> reported = new java.util.HashSet<>();
            for (PlatformServer.Request r : server.received()) {
                if (r.path.equals("/cps_report_log")) reported.add(String.valueOf(r.param("orderSn")).replaceFirst("^mh_", ""));
            }
            List<Map<String, Object>> paid = server.given(PAID_ORDERS);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> order : paid == null ? Collections.<Map<String, Object>>emptyList() : paid) {
                String sn = String.valueOf(order.get("order_sn"));
                if (String.valueOf(order.get("user_id")).equals(req.param("user_id")) && !reported.contains(sn) && handedOut.add(sn)) {
                    list.add(order);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("interval", PATCH_INTERVAL);
            data.put("autoReport", true);
            data.put("list", list);
            return PlatformServer.Response.ok(ad(0, "ok", data));
        });
        server.handle("POST", "/cps_report_log", req -> log(req, "appkey", "orderSn", "price", "userId"));
        server.handle("POST", "/patch_log", req -> log(req, "appkey", "body"));
        server.handle("POST", "/legacy_order_log", req -> log(req, "appkey", "allOrderSn"));
    }

    private static PlatformServer.Response log(PlatformServer.Request req, String... required) {
        for (String key : required) {
            if (empty(req.param(key))) return PlatformServer.Response.ok(Map.of("code", 1, "message", key + " required"));
        }
        return PlatformServer.Response.ok(Map.of("code", 0, "message", "ok"));
    }

    private static String ad(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return PlatformServer.GSON.toJson(m);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
