package com.torritor.sy.sdk.core.factory.model;

/**
 * 激励广告的预加载结果
 */
public interface PreloadCallback {
    /** 是否已有加载好的广告 */
    boolean isPreloadSuccess();

    /** 显示加载好的广告 */
    void show();
}
