package com.torritor.stub.server;

import java.net.Inet6Address;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in endpoints of the platform that the SDK core calls: IPv6 check, float-ball bubble
 * config, role report.
 */
public final class CoreEndpoints {
    /** give(BUBBLE, map) sets the bubble config the server hands out (keys as SyBubbleConfigResp). */
    public static final String BUBBLE = "bubble";

    public static void register(PlatformServer server) {
        // The answer echoes the caller's address; as this server listens only on loopback, that is
        // a loopback address, never the device's public one a remote server would see.
        server.handle("GET", "/ipv6/ip-msg", req -> {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("ip", req.remote.getHostAddress());
            c.put("ipv6", req.remote instanceof Inet6Address);
            c.put("packageName", req.param("package_name"));
            return PlatformServer.Response.sy(1, "ok", c);
        });
        server.handle("POST", "/game/sdk-float/bubble", req -> {
            if (isEmpty(req.param("appkey"))) return PlatformServer.Response.sy(0, "appkey required", null);
            Map<String, Object> c = new LinkedHashMap<>();
            Object bubble = server.given(BUBBLE);
            if (bubble != null) c.put("float_bubble_list", bubble);
            return PlatformServer.Response.sy(1, "ok", c);
        });
        server.handle("POST", "/data/role/level-up", req -> {
            Object role = req.body.get("role");
            Object roleId = role instanceof Map ? ((Map<?, ?>) role).get("roleId") : null;
            if (isEmpty(req.param("appkey")) || roleId == null) return PlatformServer.Response.sy(0, "appkey and role id required", null);
            return PlatformServer.Response.sy(1, "ok", Arrays.asList(req.param("report_type"), String.valueOf(roleId)));
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
