/*
 * Holds the app key and user id sent when requesting the floating-ball bubble config; Gson writes
 * them as appkey and user_id.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 悬浮球气泡配置请求
 */
public class SyBubbleConfigReq {
    @SerializedName("appkey")
    private final String appKey;
    @SerializedName("user_id")
    private final Integer userId;

    public SyBubbleConfigReq(String appKey, Integer userId) {
        this.appKey = appKey;
        this.userId = userId;
    }
}
