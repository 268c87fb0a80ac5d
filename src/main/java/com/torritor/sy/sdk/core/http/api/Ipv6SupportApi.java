/*
 * Retrofit interface for the IPv6 check; create() builds it for the SY_IPV6_SERVER host through
 * the shared util factory.
 */
package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyIpV6Resp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * IPv6 支持检测（SY_IPV6_SERVER）
 */
public interface Ipv6SupportApi {

    static Ipv6SupportApi create() {
        return SyGlobalUtils.syUtil().create(ReqServer.SY_IPV6_SERVER, Ipv6SupportApi.class);
    }

    /**
     * The leading slash makes the path absolute, so Retrofit resolves it against the host root and
     * drops any path in the base URL.
     */
    @GET("/ipv6/ip-msg")
    Call<SyResp<SyIpV6Resp>> getIpMsg(@Query("package_name") String packageName);
}
