/*
 * Static entry point to the CPS channel plugin. The first singleInstance call looks up a
 * CpsFactory through ServiceLoader and wraps it in a dynamic proxy. With a plugin, calls go
 * through CpsInvocationHandler. Without one, boolean methods return false and all others return
 * null. setActive stores the activation flag in the global SharedPreferences.
 */
package com.torritor.sy.sdk.core.plugin;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.plugin.cps.CpsInvocationHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * CPS 入口：代理到 App 注册的渠道插件，没有插件时所有调用不做任何事
 */
public final class Cps {
    public static final String CPS_ACTIVE = "sy_cps_active";
    /**
     * volatile so the double-checked lock below publishes a fully built proxy to other threads.
     */
    private static volatile CpsFactory instance;

    private Cps() {
    }

    public static CpsFactory singleInstance() {
        if (instance == null) {
            synchronized (Cps.class) {
                if (instance == null) {
                    CpsFactory plugin = PluginUtil.findPlugin(CpsFactory.class);
                    // No-plugin handler: boolean methods get false and every other method gets
                    // null.
                    InvocationHandler handler = (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null;
                    if (plugin != null) {
                        // The plugin receives the global utility factory before any proxied call
                        // reaches it.
                        plugin.setUtilFactory(SyGlobalUtils.syUtil());
                        handler = new CpsInvocationHandler(plugin);
                    }
                    // The proxy implements only CpsFactory. It is created once, and later calls
                    // reuse it.
                    instance = (CpsFactory) Proxy.newProxyInstance(CpsFactory.class.getClassLoader(), new Class[]{CpsFactory.class}, handler);
                }
            }
        }
        return instance;
    }

    /**
     * 记录激活状态
     */
    public static void setActive(UtilFactory utilFactory, boolean active) {
        // apply writes asynchronously. The flag is readable from this SharedPreferences instance
        // immediately.
        utilFactory.activity().globalSP().edit().putBoolean(CPS_ACTIVE, active).apply();
    }
}
