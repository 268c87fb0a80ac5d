/*
 * Payment-success data for CPS reports, built from a PayInfo. Order, product and id fields are
 * copied once at construction. The user id comes from the global config and becomes a string. The
 * price is converted from yuan to fen. Only the price can be changed afterwards.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付成功上报信息，金额单位为分（PayInfo 的金额为元）
 */
public class CpsPaySuccessInfo implements Serializable {
    private final String orderSn;
    private final String product;
    private final String productId;
    private final String userId;
    private BigDecimal price;

    public CpsPaySuccessInfo(PayInfo payInfo) {
        // Read once, at construction. If the user id is null at that point, userId stays null.
        Integer uid = SyGlobalUtils.config().getUserId();
        orderSn = payInfo.getOrderId();
        product = payInfo.getProductName();
        productId = payInfo.getProductId();
        userId = uid != null ? String.valueOf(uid) : null;
        // Multiplying by 100 keeps the input scale, so 6.00 yuan becomes 600.00 fen. A null amount
        // leaves price null.
        price = payInfo.getAmount() != null ? payInfo.getAmount().multiply(BigDecimal.valueOf(100)) : null;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * The only mutable field.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
