package com.torritor.stub.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the rewarded-video ad network (not available here): loads an ad for a numeric
 * code id and "plays" it as a dialog; finishing it grants the reward, closing it early does not.
 */
public final class RewardAdNetwork {
    public static final int ERROR_CODE_ID = 40001;

    public interface LoadListener {
        void onLoaded(RewardAd ad);

        void onError(int code, String message);
    }

    public interface PlayListener {
        void onClosed(boolean rewarded);
    }

    public static final class RewardAd {
        public final String codeId;
        public final String adId = UUID.randomUUID().toString();
        public final String rewardName;
        public final int rewardAmount;

        RewardAd(String codeId, String rewardName, int rewardAmount) {
            this.codeId = codeId;
            this.rewardName = rewardName;
            this.rewardAmount = rewardAmount;
        }
    }

    /** Answers on the main thread, like the real network's callbacks. */
    public static void load(String codeId, String rewardName, int rewardAmount, LoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (codeId == null || !codeId.matches("\\d+")) listener.onError(ERROR_CODE_ID, "invalid code id: " + codeId);
            else listener.onLoaded(new RewardAd(codeId, rewardName, rewardAmount));
        });
    }

    public static AlertDialog show(Activity activity, RewardAd ad, PlayListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("激励视频")
                .setMessage(String.format("广告 %s 播放中，看完可得 %s x%d", ad.codeId, ad.rewardName, ad.rewardAmount))
                .setCancelable(false)
                .setPositiveButton("播放完成", (d, w) -> listener.onClosed(true))
                .setNegativeButton("关闭", (d, w) -> listener.onClosed(false))
                .create();
        dialog.show();
        return dialog;
    }
}
