/*
 * Plugin settings whose defaults mean no third-party platform.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场插件的配置
 */
public interface AppMarketConfig {

    default boolean isSupportThirdPlatform() {
        return false;
    }

    default AppMarketType getPlatform() {
        return null;
    }
}
