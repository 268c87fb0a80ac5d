package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 协议页面中 Fragment 通知宿主 Activity 的事件
 */
public interface OnActivityEventCallback {
    /**
     * 切换到拒绝提示页面
     */
    void replaceToTip();

    /**
     * 同意协议
     */
    void agreeProtocol();

    /**
     * 不同意协议
     */
    void disagreeProtocol();
}
