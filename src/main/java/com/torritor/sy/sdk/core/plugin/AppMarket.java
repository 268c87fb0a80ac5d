/*
 * Static entry point to the optional app-market plugin. The first call looks up an
 * AppMarketFactory through ServiceLoader and caches the result, including a null result. Every
 * call after that goes either to the plugin or to NONE, whose interface defaults report no market.
 * With NONE, thirdLogin fails the callback and the other calls return defaults or do nothing.
 */
package com.torritor.sy.sdk.core.plugin;

import android.content.Context;

import com.torritor.sy.sdk.core.plugin.am.AmLoginInfo;
import com.torritor.sy.sdk.core.plugin.am.AppMarketConfig;
import com.torritor.sy.sdk.core.plugin.am.AppMarketFactory;
import com.torritor.sy.sdk.core.web.SDKWebView;

/**
 * 应用市场插件入口：插件以 META-INF/services 注册 AppMarketFactory；没有插件时 isLive 为 false，其它调用不做事
 */
public final class AppMarket {
    /**
     * Anonymous implementation that overrides nothing, so every call falls to the AppMarketFactory
     * defaults.
     */
    private static final AppMarketFactory NONE = new AppMarketFactory() {
    };
    private static AppMarketFactory plugin;
    /**
     * Marks that the lookup has run, so a missing plugin is not searched for again on each call.
     */
    private static boolean searched;

    /**
     * synchronized so concurrent first calls run the ServiceLoader lookup only once.
     */
    private static synchronized AppMarketFactory plugin() {
        if (!searched) {
            plugin = PluginUtil.findPlugin(AppMarketFactory.class);
            searched = true;
        }
        return plugin;
    }

    public static boolean isLive() {
        return plugin() != null;
    }

    public static AppMarketFactory singleInstance() {
        // Callers never receive null; without a plugin they get NONE.
        return isLive() ? plugin() : NONE;
    }

    public static AppMarketConfig config() {
        return singleInstance().config();
    }

    public static void invokeRegisterWebView(SDKWebView webView) {
        singleInstance().registerWebView(webView);
    }

    public static void thirdLogin(Context context, AmLoginInfo request, SyThirdLoginCallback callback) {
        singleInstance().thirdLogin(context, request, callback);
    }

    /**
     * 应用市场要求不读取系统参数（如进程列表）时为 true
     */
    public static boolean isReadSystemParamsIntercept() {
        return singleInstance().isReadSystemParamsIntercept();
    }
}
