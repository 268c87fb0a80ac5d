/*
 * Immutable request body whose two fields serialize under the keys appkey and user_id.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 防沉迷心跳请求（/user/anti-addiction/beat）
 */
public class SyAntiAddictionReq {
    @SerializedName("appkey")
    private final String appKey;
    @SerializedName("user_id")
    private final Integer userId;

    public SyAntiAddictionReq(String appKey, Integer userId) {
        this.appKey = appKey;
        this.userId = userId;
    }
}
