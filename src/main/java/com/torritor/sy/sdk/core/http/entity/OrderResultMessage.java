/*
 * Order status from the server; status is boxed, so a missing value stays null and is distinct
 * from 0.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 订单状态：status 1 已支付，0 未支付
 */
public class OrderResultMessage {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("status")
    private Integer status;

    public String getOrderId() {
        return orderId;
    }

    public Integer getStatus() {
        return status;
    }
}
