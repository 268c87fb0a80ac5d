/*
 * Mutable serializable order that the game fills in before paying, with getters for order id,
 * product and amount. The amount is a BigDecimal in yuan, which keeps decimal values exact.
 */
package com.torritor.sy.sdk.core.fun.pay;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 游戏的支付订单（金额单位：元）
 */
public class PayInfo implements Serializable {
    /**
     * Like every String field here, null until its setter is called.
     */
    private String orderId;
    private String roleId;
    private String roleName;
    private String serverId;
    private String productId;
    private String productName;
    private String notifyUrl;
    /**
     * Stays 0 when setRate is never called.
     */
    private int rate;
    private String payInfo;
    /**
     * Holds exact decimal yuan such as 6.00 or 0.01, and is null until setAmount is called.
     */
    private BigDecimal amount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
