/*
 * Order status query body. The app key goes out as app_key, unlike the appkey key used by the
 * other request bodies here.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 订单状态查询（/pay/order/show）
 */
public class SyOrderCheckReq {
    @SerializedName("app_key")
    private final String appKey;
    @SerializedName("order_id")
    private final String orderId;
    @SerializedName("user_id")
    private final Integer userId;

    public SyOrderCheckReq(String appKey, String orderId, Integer userId) {
        this.appKey = appKey;
        this.orderId = orderId;
        this.userId = userId;
    }
}
