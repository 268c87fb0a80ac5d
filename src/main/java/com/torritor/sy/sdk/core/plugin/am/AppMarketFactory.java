/*
 * Capabilities an app-market plugin can override. Each default describes having no market: a
 * visible login page, no login-page handler, no-op registration and preload, no system-parameter
 * restriction, and thirdLogin failing immediately.
 */
package com.torritor.sy.sdk.core.plugin.am;

import android.content.Context;

import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.plugin.SyThirdLoginCallback;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.login.LoginFragment;
import com.torritor.sy.sdk.core.web.login.WebViewLoginApi;

/**
 * 应用市场插件的接口；默认实现即"没有应用市场"
 */
public interface AppMarketFactory {

    /**
     * Returns a new config on each call, with both interface defaults.
     */
    default AppMarketConfig config() {
        return new AppMarketConfig() {
        };
    }

    /** 登录页是否隐藏（由应用市场自己的界面登录） */
    default boolean isInvisible() {
        return false;
    }

    /** 登录页上应用市场的处理器，没有时为 null */
    default WebBridgeObserver loginWebObserver(LoginFragment fragment, SDKWebView webView, WebViewLoginApi loginApi) {
        // A null result means the login page gets no extra bridge handler from the market.
        return null;
    }

    /** 应用市场提前发起的登录的结果交给 callback（null 取消） */
    default void preloadAppMarketLoginCallback(AmLoginCallback callback) {
    }

    default void registerWebView(SDKWebView webView) {
    }

    default void thirdLogin(Context context, AmLoginInfo request, SyThirdLoginCallback callback) {
        // Fails on the caller's thread before returning, so callback must be non-null.
        callback.loginFailure(new SyException("没有应用市场插件"));
    }

    default boolean isReadSystemParamsIntercept() {
        return false;
    }
}
