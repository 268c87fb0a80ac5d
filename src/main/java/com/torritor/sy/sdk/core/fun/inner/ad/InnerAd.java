/*
 * Preloads reward ads into a concurrent cache keyed by ad code id and leaves playback timing to
 * the game. show hands a cached ad over through listener.reload at once; otherwise it preloads and
 * then reports reload or onFailure. When the game calls show on the PreloadCallback, the ad is
 * taken out of the cache and played; after it closes, playFinish fires only if the reward was
 * earned, and the next ad for the same id is preloaded. Each log line also becomes lastMessage for
 * the debug dialog.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.stub.ad.RewardAdNetwork;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.PreloadCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 激励广告：按广告位预加载、缓存，交给游戏决定何时播放
 */
public class InnerAd {
    public static final String TAG = "sy-inner-ad";
    private final UtilFactory util;
    /**
     * Holds one ready ad per code id; a new load for the same id replaces the old one, and playing
     * removes it.
     */
    private final Map<String, RewardAdNetwork.RewardAd> cache = new ConcurrentHashMap<>();
    private String lastMessage = "无";

    public InnerAd(UtilFactory util) {
        this.util = util;
    }

    /**
     * 预加载；完成后（成功或失败）调用 done，失败时 error 不为 null
     */
    public void preload(Activity activity, RequestParams params, LoadDone done) {
        String codeId = params.getAdCodeId();
        // An empty id fails at once without contacting the ad network and reports through done
        // when one is given.
        if (TextUtils.isEmpty(codeId)) {
            log("广告位ID为空");
            if (done != null) done.done(new Error("广告位ID为空"));
            return;
        }
        RewardAdNetwork.load(codeId, params.getRewardName(), params.getRewardAmount(), new RewardAdNetwork.LoadListener() {
            @Override
            public void onLoaded(RewardAdNetwork.RewardAd ad) {
                // The ad is cached before done runs, so a done callback that checks
                // isPreloadSuccess already sees it.
                cache.put(codeId, ad);
                log("预加载成功 " + codeId);
                if (done != null) done.done(null);
            }

            @Override
            public void onError(int code, String message) {
                log(String.format("预加载失败 %s (%d:%s)", codeId, code, message));
                // The error text joins the network's code and message, e.g. code 5 with "timeout"
                // gives "5:timeout".
                if (done != null) done.done(new Error(code + ":" + message));
            }
        });
    }

    /**
     * 加载（已缓存则直接）后调用 reload 交给游戏；游戏 show() 后播放，看完回调 playFinish 并预加载下一条
     */
    public void show(Activity activity, RequestParams params, OnInnerAdPlayOnReloadListener listener) {
        String codeId = params.getAdCodeId();
        PreloadCallback callback = new PreloadCallback() {
            @Override
            public boolean isPreloadSuccess() {
                // Ready means the id is non-null and has a cached ad; this can change between
                // reload and the game's show call.
                return codeId != null && cache.containsKey(codeId);
            }

            @Override
            public void show() {
                // remove rather than get, so a loaded ad plays only once, and a second show call
                // reaches the not-loaded error.
                RewardAdNetwork.RewardAd ad = cache.remove(codeId);
                if (ad == null) {
                    listener.onFailure(new Error("广告未加载"));
                    return;
                }
                RewardAdNetwork.show(activity, ad, rewarded -> {
                    log((rewarded ? "播放完成 " : "中途关闭 ") + ad.adId);
                    if (rewarded) listener.playFinish();
                    // Runs whether or not the reward was earned and passes no done callback, so a
                    // failure here is only logged.
                    preload(activity, params, null);
                });
            }
        };
        // A cached ad is handed over at once with no new load.
        if (callback.isPreloadSuccess()) {
            listener.reload(callback);
            return;
        }
        preload(activity, params, error -> {
            if (error != null) listener.onFailure(error);
            else listener.reload(callback);
        });
    }

    /**
     * 广告调试信息：广告位、缓存、最近一次结果
     */
    public AlertDialog showDebugView(Activity activity) {
        // The slot shown is the TT_PANGOLIN_AD_CODE metadata value, which can differ from the ids
        // actually cached.
        String msg = "广告位：" + util.getMetaData("TT_PANGOLIN_AD_CODE") + "\n已缓存：" + cache.keySet() + "\n最近：" + lastMessage;
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("广告调试").setMessage(msg).setPositiveButton("关闭", null).create();
        dialog.show();
        return dialog;
    }

    private void log(String message) {
        lastMessage = message;
        Log.d(TAG, message);
    }

    public interface LoadDone {
        void done(Error error);
    }
}
