/*
 * Body for the voucher list request. It holds only the app key, as appkey, and the user id, as
 * user_id.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 优惠券列表请求（/pay/voucher/show/list）
 */
public class SyVoucherShowListReq {
    @SerializedName("appkey")
    private final String appKey;
    @SerializedName("user_id")
    private final Integer userId;

    public SyVoucherShowListReq(String appKey, Integer userId) {
        this.appKey = appKey;
        this.userId = userId;
    }
}
