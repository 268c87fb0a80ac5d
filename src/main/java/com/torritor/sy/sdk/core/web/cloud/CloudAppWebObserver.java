/*
 * Bridge handlers for a cloud phone page. Start and restart both call the same cloudAppStartDevice
 * event, and payment is forwarded to the game box through BoxWebObserver.openBox with the page
 * name cloudPay.
 */
package com.torritor.sy.sdk.core.web.cloud;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.box.BoxWebObserver;

/**
 * 三方页面上云手机的处理器：开机、重启（重新开机），云手机支付转到游戏盒子
 */
public class CloudAppWebObserver implements WebBridgeObserver {
    private final Activity activity;

    public CloudAppWebObserver(Activity activity, SDKWebView webView) {
        this.activity = activity;
    }

    @SyHandler("tencentCloudAppStartDevice")
    public void startDevice() {
        SyGlobalUtils.event().cloudAppStartDevice(activity);
    }

    @SyHandler("tencentCloudAppRestartDevice")
    public void restartDevice() {
        SyGlobalUtils.event().cloudAppStartDevice(activity);
    }

    @SyHandler("tencentCloudPayToBox")
    public void payToBox(String data) {
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        BoxWebObserver.openBox((FragmentActivity) activity, "cloudPay", data);
    }
}
