/*
 * Implements the game-facing SDK calls by routing each one to a feature object (float ball, air
 * bubbles, inner ads, cloud app), to the login, pay and web screens, to the Cps plugin singleton,
 * or to the shared UtilFactory for config, threads and HTTP. It also holds per-process session
 * state: a strong list of live activities, a weak reference to the last resumed one, the reported
 * role, the current user's voucher JSON and the ids of already-shown flashes. init registers the
 * activity tracking that topActivity and finishAllActivity depend on. initUserInfo and logout fill
 * and empty the user state, and reset wipes everything for a new Application.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.auth.silent.SilentConfig;
import com.torritor.sy.sdk.core.fun.box.BoxType;
import com.torritor.sy.sdk.core.fun.bubbles.AirBubbles;
import com.torritor.sy.sdk.core.fun.cloud.CloudApp;
import com.torritor.sy.sdk.core.fun.floatball.FloatBall;
import com.torritor.sy.sdk.core.fun.inner.ad.InnerAd;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayOnReloadListener;
import com.torritor.sy.sdk.core.fun.pay.PayCallback;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.fun.splash.SplashView;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.api.SyApi;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionReq;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionResp;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.core.http.entity.SyUpdateReportReq;
import com.torritor.sy.sdk.core.http.entity.SyVoucherShowListReq;
import com.torritor.sy.sdk.core.http.entity.VoucherMessage;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.apk.ApkUpdateWebObserver;
import com.torritor.sy.sdk.core.web.box.BoxWebObserver;
import com.torritor.sy.sdk.core.web.cloud.CloudAppWebObserver;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.pay.PayFragment;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.wx.BuildConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;


/**
 * SDK 的实现（SyGlobalUtils.event()）：SdkFactory 的接口与 SDK 内部各功能的入口
 */
public class EventFactory implements SdkFactory {
    public static final String TAG = "sy-sdk";
    private final UtilFactory util;
    /**
     * Holds strong references, added on registration and creation and removed only on destroy or
     * finishAllActivity; copy-on-write lets finishAllActivity iterate while lifecycle callbacks
     * change the list.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Weak so a finished activity can be collected; topActivity can therefore return null even
     * after registration.
     */
    private WeakReference<Activity> top = new WeakReference<>(null);
    /**
     * The Application whose lifecycle callbacks are installed; used to install them once per
     * Application instead of once per call.
     */
    private Application registeredApp;
    private SilentConfig silentConfig = new SilentConfig();
    private final FloatBall floatBall;
    private final AirBubbles airBubbles;
    private final InnerAd innerAd;
    private final CloudApp cloudApp = new CloudApp();
    private LogoutCallback logoutCallback;
    private volatile RoleMessage roleMessage;
    /**
     * Used as a set: setAlreadyShowFlashId never adds a duplicate or empty id.
     */
    private final List<String> showFlashIds = new CopyOnWriteArrayList<>();
    /** 当前用户的优惠券（页面用的 JSON），未知时为空串 */
    private volatile String voucherContent = "";

    public EventFactory(UtilFactory util) {
        this.util = util;
        floatBall = new FloatBall(util);
        // AirBubbles receives the float ball, so floatBall must be assigned before this line.
        airBubbles = new AirBubbles(util, floatBall);
        innerAd = new InnerAd(util);
    }

    /**
     * 新的 Application 启动时丢弃上一个 Application 留下的状态
     */
    public void reset() {
        activities.clear();
        top = new WeakReference<>(null);
        // Clearing registeredApp makes the next registerActivityLifecycle call install lifecycle
        // callbacks again.
        registeredApp = null;
        logoutCallback = null;
        roleMessage = null;
        showFlashIds.clear();
        voucherContent = "";
        silentConfig = new SilentConfig();
        // Bubbles are stopped and the float ball goes back to enabled and visible.
        airBubbles.stop();
        floatBall.setEnable(true);
        floatBall.setShowStatus(true);
    }

    // ---------------- 生命周期 ----------------

    @Override
    public void registerActivityLifecycle(Activity activity) {
        // Records the caller at once, since the callbacks installed below only see activities
        // created or resumed after installation.
        if (!activities.contains(activity)) activities.add(activity);
        top = new WeakReference<>(activity);
        // Same Application as the last install: tracking is already active, so return to avoid a
        // second set of callbacks.
        if (registeredApp == activity.getApplication()) return;
        registeredApp = activity.getApplication();
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                if (!activities.contains(a)) activities.add(a);
            }

            public void onActivityStarted(Activity a) {
            }

            // The resumed activity becomes the top one and the Cps plugin gets its resume; pause
            // is forwarded the same way below.
            public void onActivityResumed(Activity a) {
                top = new WeakReference<>(a);
                Cps.singleInstance().onResume(a);
            }

            public void onActivityPaused(Activity a) {
                Cps.singleInstance().onPause(a);
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            // Removal on destroy is what keeps the strong list from holding finished activities.
            public void onActivityDestroyed(Activity a) {
                activities.remove(a);
            }
        });
    }

    /** 当前显示的界面 */
    public Activity topActivity() {
        return top.get();
    }

    /**
     * Finishes every tracked activity not already finishing, then empties the list; the destroy
     * callbacks that follow find nothing left to remove.
     */
    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }

    /**
     * Order matters: tracking is registered first so topActivity works for the splash and later
     * steps. The splash shows only when config is non-null and asks for it, then annotated
     * initActivity methods run on the system, activity, async and config factories, then Cps
     * starts. The outer IP request is only enqueued, so the callback can fire before outerNetIp is
     * known; it runs on the main thread, synchronously if init was called there.
     */
    @Override
    public void init(Activity activity, SyInitConfig config, InitCallback callback) {
        registerActivityLifecycle(activity);
        if (config != null && config.isShowSplash()) showSplashView(activity);
        invokeLifecycle(SyLifeType.initActivity, util.system(), util.activity(), util.async(), util.config());
        Cps.singleInstance().init(activity);
        util.loadOuterNetIp();
        if (callback != null) util.uiThread(callback::complete);
    }

    /**
     * 调用各工具工厂上标记了该生命周期的无参方法
     */
    private static void invokeLifecycle(SyLifeType type, Object... targets) {
        // Walks the public methods of each target, inherited ones included; reflection gives no
        // defined order, so lifecycle methods must not depend on one another's order.
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                SyLifecycle lifecycle = method.getAnnotation(SyLifecycle.class);
                // Skips methods without the annotation, with another lifecycle type, or with
                // parameters, since they are invoked with no arguments.
                if (lifecycle == null || lifecycle.value() != type || method.getParameterCount() != 0) continue;
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    // A failing method is logged and the loop goes on, so one broken init step
                    // does not stop the rest.
                    Log.e(TAG, "lifecycle " + type + " " + method.getName(), e);
                }
            }
        }
    }

    @Override
    public void getSDkInfo(SdkInfoCallback callback) {
        // Built synchronously and always reported as success; environment is the debug config's
        // string form, "null" when getConfig returns null.
        SdkInfo info = new SdkInfo(BuildConfig.SDK_VERSION, util.appKey(), util.channelId(),
                String.valueOf(SyGlobalUtils.instance().getDebugConfig().getConfig()));
        callback.result(true, info, "success");
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Only logs; the SDK takes no action on back presses.
        Log.d(TAG, "onBackPressed: " + activity.getClass().getSimpleName());
    }

    @Override
    public void exitApp(Activity activity) {
        // The Cps plugin is told about the exit before the system factory exits the app.
        Cps.singleInstance().exit();
        util.system().exitApp(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Replaces the activity's intent so later getIntent calls see the new one.
        activity.setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        floatBall.onConfigurationChanged(activity);
    }

    @Override
    public void showSplashView(Activity activity) {
        SplashView.show(activity);
    }

    // ---------------- 登录 / 用户 ----------------

    @Override
    public void setLoginCallback(LoginCallback callback) {
        LoginRegisterActivity.setLoginCallback(callback);
    }

    @Override
    public void setLogoutCallback(LogoutCallback callback) {
        this.logoutCallback = callback;
    }

    @Override
    public void login(Activity activity) {
        LoginRegisterActivity.login(activity, false);
    }

    @Override
    public void silentLogin(Activity activity) {
        LoginRegisterActivity.login(activity, true);
    }

    public SilentConfig getSilentConfig() {
        return silentConfig;
    }

    public void showSilentTipPopupForUserName(String userName) {
        Activity activity = topActivity();
        if (activity != null) Toast.makeText(activity, String.format("欢迎回来，%s", userName), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the stored user, role and voucher, hides the float ball, stops bubbles and tells Cps.
     * It then calls the logout callback only when isCallback is true and a callback is set.
     * isSwitchAccount is only logged here.
     */
    @Override
    public void logout(boolean isSwitchAccount, boolean isCallback) {
        Log.d(TAG, "logout: switchAccount=" + isSwitchAccount);
        util.config().clearUser();
        clearRoleMessage();
        voucherContent = "";
        floatBall.dismiss();
        airBubbles.stop();
        Cps.singleInstance().logoutEvent();
        if (isCallback && logoutCallback != null) logoutCallback.logout();
    }

    /**
     * Logs out with the callback, then reopens the login screen on the given activity.
     */
    @Override
    public void switchAccount(Activity activity) {
        logout(true, true);
        login(activity);
    }

    @Override
    public void initUserInfo(String accessToken, String userId, String userName) {
        ConfigFactory config = util.config();
        // Reuses the saved user info when present, so fields not set here are kept.
        SyUserInfo info = config.getUserInfo() == null ? new SyUserInfo() : config.getUserInfo();
        info.setAccessToken(accessToken);
        // userId must be a decimal integer string; anything else throws NumberFormatException
        // before saveUserInfo runs.
        info.setUserId(Integer.valueOf(userId));
        info.setUserName(userName);
        config.saveUserInfo(info);
        config.setIsLoginOK(true);
        // Runs after saveUserInfo because checkVoucher reads the user id from config.
        checkVoucher();
    }

    @Override
    public void isVIP(VipCallback callback) {
        callback.result(util.config().isVip());
    }

    @Override
    public void showVIPWindows(Activity activity) {
        ThirdApplicationContainerActivity.load(activity, new LoadConfig(util.config().webUrl().vipWindowUrl()));
    }

    /**
     * 防沉迷心跳：登录后为当前用户上报一次，记录平台的答复
     */
    public void checkAnti() {
        // Sends the app key and current user id; the reply is only logged.
        util.create(ReqServer.SY_SERVER, SyApi.class)
                .checkAnti(new SyAntiAddictionReq(util.appKey(), util.config().getUserId()))
                .enqueue(new EntityCallback<SyResp<SyAntiAddictionResp>>() {
                    @Override
                    public void onResponse(SyResp<SyAntiAddictionResp> resp) {
                        Log.d(TAG, "checkAnti: " + resp);
                    }
                });
    }

    /**
     * 登录后查询该用户的优惠券并保存（查询失败或用户已变时为空串）
     */
    public void checkVoucher() {
        // The user id is captured before the request so the response can be matched to the user it
        // was asked for.
        Integer userId = util.config().getUserId();
        // Cleared up front so a previous user's vouchers are not returned while the request is in
        // flight.
        voucherContent = "";
        util.create(ReqServer.SY_SERVER, SyApi.class)
                .checkVoucher(new SyVoucherShowListReq(util.appKey(), userId))
                .enqueue(new EntityCallback<SyResp<List<VoucherMessage>>>() {
                    @Override
                    public void onResponse(SyResp<List<VoucherMessage>> resp) {
                        Log.d(TAG, "checkVoucher: " + resp);
                        // A reply counts only with ret 1 and non-null content.
                        boolean ok = resp.getRet() == 1 && resp.getContent() != null;
                        // If another user logged in meanwhile, the stale reply is dropped;
                        // otherwise the content is stored as JSON, or as an empty string on a
                        // failed reply. Example: a request for user 7 whose reply arrives after
                        // user 9 logs in leaves voucherContent as user 9's checkVoucher set it.
                        if (Objects.equals(userId, util.config().getUserId())) voucherContent = ok ? util.toJson(resp.getContent()) : "";
                    }
                });
    }

    public void saveAntiUrl(String url) {
        util.config().webUrl().put(URLType.ANTI_ADDICTION, url);
    }

    public void forceGiftSaveUrl(String url) {
        util.config().webUrl().put(URLType.GIFT, url);
    }

    // ---------------- 支付 / 上报 ----------------

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        PayFragment.pay(activity, payInfo, callback);
    }

    @Override
    public void reportedData(Report report, RoleMessage message) {
        // The user id is overwritten from config before storing, so the caller's value is ignored;
        // message must be non-null.
        message.setUserId(util.config().getUserId());
        // Kept as the current role until logout, reset or clearRoleMessage.
        roleMessage = message;
        util.create(ReqServer.SY_SERVER, SyApi.class)
                .roleMessageReport(new SyUpdateReportReq(util.appKey(), message.getUserId(), report.name(), message))
                .enqueue(new EntityCallback<SyResp<List<String>>>() {
                    @Override
                    public void onResponse(SyResp<List<String>> resp) {
                        Log.d(TAG, "reportedData " + report + ": " + resp);
                    }
                });
        // Cps is notified right after enqueueing, without waiting for the server reply.
        Cps.singleInstance().reportedData(report, message);
    }

    public RoleMessage getRoleMessage() {
        return roleMessage;
    }

    public void clearRoleMessage() {
        roleMessage = null;
    }

    public String getVoucherContent() {
        return voucherContent;
    }

    public List<String> getShowFlashIds() {
        // Returns a snapshot copy; changes to it don't touch the stored ids.
        return new ArrayList<>(showFlashIds);
    }

    public void setAlreadyShowFlashId(String ids) {
        // Comma-separated ids are trimmed and added once each; for " a, b,,a" only "a" and "b" are
        // added. ids must not be null.
        for (String id : ids.split(",")) {
            String trim = id.trim();
            if (!trim.isEmpty() && !showFlashIds.contains(trim)) showFlashIds.add(trim);
        }
    }

    public void notifyRemindReadArticleId(String id) {
        Log.d(TAG, "notifyRemindReadArticleId: " + id);
    }

    public void throwErr(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    // ---------------- 悬浮球 / 气泡 ----------------

    @Override
    public void floatPopupShow(Activity activity) {
        floatBall.show(activity);
        // Bubbles start with the ball; floatPopupDismiss below does not stop them, but logout and
        // reset do.
        airBubbles.start();
    }

    @Override
    public void floatPopupDismiss() {
        floatBall.dismiss();
    }

    public void floatShowEnable(boolean enable) {
        floatBall.setEnable(enable);
    }

    public void setFloatShowStatus(boolean show) {
        floatBall.setShowStatus(show);
    }

    public SyBubbleConfigResp.FloatBubbleListDTO floatAirBubblesConfig() {
        return airBubbles.config();
    }

    public void floatAirBubblesShow() {
        airBubbles.show();
    }

    public void floatAirBubblesDismiss() {
        airBubbles.dismiss();
    }

    public void floatCheckAirBubbles() {
        airBubbles.check();
    }

    public void floatAirBubblesTimeListener(AirBubbles.TimeListener listener) {
        airBubbles.setTimeListener(listener);
    }

    // ---------------- 广告 ----------------

    @Override
    public void preloadStimulateAd(Activity activity, RequestParams params) {
        innerAd.preload(activity, params, null);
    }

    @Override
    public void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayOnReloadListener listener) {
        innerAd.show(activity, params, listener);
    }

    public void innerAdShowDebugView(Activity activity) {
        innerAd.showDebugView(activity);
    }

    // ---------------- 盒子 / 云应用 / 更新 ----------------

    public BoxType getBoxType() {
        // Always the default box type.
        return BoxType.DEFAULT;
    }

    public void boxInitRegisterWebView(WebFragment fragment, SDKWebView webView) {
        webView.register(new BoxWebObserver(fragment, webView));
    }

    /**
     * 盒子的页面都在盒子 App 内打开，回到 Web 界面时无需处理
     */
    public void boxOnResume(Activity activity) {
    }

    public void apkUpdateModuleRegisterWebView(WebFragment fragment, SDKWebView webView) {
        webView.register(new ApkUpdateWebObserver(fragment, webView));
    }

    public void cloudAppRegisterWeb(SDKWebView webView, Activity activity) {
        webView.register(new CloudAppWebObserver(activity, webView));
    }

    public void cloudAppShowSelectApplicationView(Activity activity) {
        cloudApp.showSelectApplicationView(activity);
    }

    public void cloudAppShowDelayTimePopup(Activity activity) {
        cloudApp.showDelayTimePopup(activity);
    }

    public void cloudAppStartDevice(Activity activity) {
        cloudApp.startDevice(activity);
    }

}
