/*
 * Game-side reward-ad listener: reload hands over a playable ad, playFinish signals an earned
 * reward, and onFailure reports errors.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import com.torritor.sy.sdk.core.factory.model.PreloadCallback;

/**
 * 激励广告播放监听
 */
public interface OnInnerAdPlayOnReloadListener {
    /** 广告已(重新)加载，由游戏决定是否显示 */
    void reload(PreloadCallback preloadCallback);

    /** 播放结束（可发奖励） */
    void playFinish();

    void onFailure(Error error);
}
