/*
 * Process-wide singleton holding one UtilFactory, an EventFactory built on that same UtilFactory,
 * and the DebugConfig. The static accessors hand these out, and config() reaches ConfigFactory
 * through the UtilFactory.
 */
package com.torritor.sy.sdk.core;

import android.app.Application;

import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.factory.EventFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.plugin.Cps;

/**
 * SDK 全局入口：instance() / syUtil() 工具 / event() SDK 实现 / config() 配置
 */
public final class SyGlobalUtils {
    private static final SyGlobalUtils INSTANCE = new SyGlobalUtils();
    private final UtilFactory utilFactory = new UtilFactory();
    private final EventFactory event = new EventFactory(utilFactory);
    /**
     * Null until initApplication runs.
     */
    private DebugConfig debugConfig;

    private SyGlobalUtils() {
    }

    public static SyGlobalUtils instance() {
        return INSTANCE;
    }

    public static UtilFactory syUtil() {
        return INSTANCE.utilFactory;
    }

    public static EventFactory event() {
        return INSTANCE.event;
    }

    public static ConfigFactory config() {
        return INSTANCE.utilFactory.config();
    }

    /**
     * 由 Application.onCreate 调用（同一进程中再次调用时先丢弃上一个 Application 的状态）
     */
    public void initApplication(Application application) {
        // State is cleared before the new Application is stored, so nothing from a previous
        // Application survives. DebugConfig and the Cps plugin are then set up with the new
        // Application.
        utilFactory.config().reset();
        event.reset();
        utilFactory.setApplication(application);
        debugConfig = new DebugConfig(application);
        Cps.singleInstance().initApplication(application);
    }

    public UtilFactory getUtilFactory() {
        return utilFactory;
    }

    public DebugConfig getDebugConfig() {
        return debugConfig;
    }
}
