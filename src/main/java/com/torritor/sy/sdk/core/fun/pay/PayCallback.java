/*
 * Payment result callback; code is one of the three int constants declared here, sent along with a
 * message.
 */
package com.torritor.sy.sdk.core.fun.pay;

/**
 * 支付结果回调
 */
public interface PayCallback {
    /** 订单已支付（服务器核对） */
    int SUCCESS = 1;
    /** 支付失败或订单未支付 */
    int FAILURE = 2;
    /** 没有结果就关闭了支付界面 */
    int CANCEL = 3;

    void result(int code, String message);
}
