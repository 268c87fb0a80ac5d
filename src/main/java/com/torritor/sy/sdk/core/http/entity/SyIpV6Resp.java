/*
 * Client address as the server saw it, from the IPv6 check. Only ip has a getter, and toString
 * prints all three fields.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * IPv6 支持检测的返回：服务器看到的客户端地址
 */
public class SyIpV6Resp {
    private String ip;
    private boolean ipv6;
    private String packageName;

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "SyIpV6Resp{ip='" + ip + "', ipv6=" + ipv6 + ", packageName='" + packageName + "'}";
    }
}
