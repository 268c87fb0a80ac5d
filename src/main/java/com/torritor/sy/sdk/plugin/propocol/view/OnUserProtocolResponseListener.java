package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 用户协议结果回调
 */
public interface OnUserProtocolResponseListener {
    /**
     * 用户同意协议
     */
    void agree();

    /**
     * 用户不同意协议
     */
    void unAgree();
}
