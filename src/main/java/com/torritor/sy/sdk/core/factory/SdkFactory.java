/*
 * Declares every call a game makes into the SDK, plus the callback interfaces and the SdkInfo
 * value that carry results back; EventFactory implements it.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayOnReloadListener;
import com.torritor.sy.sdk.core.fun.pay.PayCallback;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.listener.LogoutCallback;

/**
 * 游戏接入 SDK 的接口
 */
public interface SdkFactory {

    /** 跟踪界面生命周期（退出时结束全部界面） */
    void registerActivityLifecycle(Activity activity);

    /** 初始化，完成后回调 */
    void init(Activity activity, SyInitConfig config, InitCallback callback);

    /** SDK 信息（版本、appKey、渠道、环境） */
    void getSDkInfo(SdkInfoCallback callback);

    /**
     * EventFactory only logs this.
     */
    void onBackPressed(Activity activity);

    void exitApp(Activity activity);

    void setLoginCallback(LoginCallback callback);

    void setLogoutCallback(LogoutCallback callback);

    void showSplashView(Activity activity);

    void login(Activity activity);

    void silentLogin(Activity activity);

    /**
     * 登出
     *
     * @param isSwitchAccount 是否为切换帐号（之后会重新打开登录）
     * @param isCallback      是否回调 LogoutCallback
     */
    void logout(boolean isSwitchAccount, boolean isCallback);

    /**
     * In EventFactory this is logout with the callback, followed by login.
     */
    void switchAccount(Activity activity);

    /** 二次验证后初始化用户数据 */
    void initUserInfo(String accessToken, String userId, String userName);

    /**
     * The answer comes through the callback; EventFactory calls it synchronously from the stored
     * VIP flag.
     */
    void isVIP(VipCallback callback);

    void showVIPWindows(Activity activity);

    void pay(Activity activity, PayInfo payInfo, PayCallback callback);

    /**
     * EventFactory replaces the role's user id with the logged-in user's before reporting it.
     */
    void reportedData(Report report, RoleMessage roleMessage);

    void floatPopupShow(Activity activity);

    /**
     * In EventFactory this hides only the float ball; bubbles keep running.
     */
    void floatPopupDismiss();

    void preloadStimulateAd(Activity activity, RequestParams params);

    void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayOnReloadListener listener);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Called once init has done its steps; EventFactory delivers it on the main thread.
     */
    interface InitCallback {
        void complete();
    }

    /**
     * success is always true in EventFactory, and message is "success".
     */
    interface SdkInfoCallback {
        void result(boolean success, SdkInfo sdkInfo, String message);
    }

    interface VipCallback {
        void result(boolean isVip);
    }

    /**
     * SDK 信息
     */
    class SdkInfo {
        /**
         * Immutable: all four fields are final and set only by the constructor.
         */
        public final String version;
        public final String appKey;
        public final String channel;
        /**
         * The debug config converted with String.valueOf in EventFactory.
         */
        public final String environment;

        public SdkInfo(String version, String appKey, String channel, String environment) {
            this.version = version;
            this.appKey = appKey;
            this.channel = channel;
            this.environment = environment;
        }

        @Override
        public String toString() {
            return "SdkInfo{version='" + version + "', appKey='" + appKey + "', channel='" + channel + "', environment='" + environment + "'}";
        }
    }
}
