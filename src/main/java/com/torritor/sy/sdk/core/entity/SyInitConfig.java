/*
 * Options given at SDK initialisation; showSplash is false unless set, and its setter can be
 * chained.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * 初始化参数
 */
public class SyInitConfig {
    private boolean showSplash;

    public boolean isShowSplash() {
        return showSplash;
    }

    public SyInitConfig setShowSplash(boolean showSplash) {
        this.showSplash = showSplash;
        return this;
    }
}
