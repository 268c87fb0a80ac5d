/*
 * Demo screen that drives the SDK object held in BuildConfig.SDKSingle. onCreate registers the
 * activity with the SDK, starts init and then wires each button in initFun to one SDK or
 * SyGlobalUtils call. Login results come back through loginResult, which runs a signed second
 * check against the server through the AccessToken Retrofit interface and passes the token to
 * initUserInfo only when ret is 1. makeRoleMessage and makePayInfo start from fixed defaults and
 * override them with whatever the text fields hold at click time. The lifecycle overrides at the
 * end forward results, intents, permissions and configuration changes to the same SDK object.
 */
package com.torritor.sy.sdk.demo.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.entity.SyInitConfig;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.factory.model.PreloadCallback;
import com.torritor.sy.sdk.core.fun.UriTipDialog;
import com.torritor.sy.sdk.core.fun.auth.AuthInfo;
import com.torritor.sy.sdk.core.fun.auth.Result;
import com.torritor.sy.sdk.core.fun.auth.silent.SilentConfig;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxInstallDialog;
import com.torritor.sy.sdk.core.fun.box.listener.GameBoxFactory;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayOnReloadListener;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.api.Ipv6SupportApi;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.core.http.entity.SyIpV6Resp;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SyWebInit;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Single-activity host for every demo action; all SDK state it touches lives in the shared
 * instance field or behind SyGlobalUtils.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tag used by every Log call in this class, so one logcat filter shows the whole demo flow.
     */
    public static final String TAG = "sy-main-demo";
    /**
     * The one SdkFactory every handler here calls; lifecycle forwarding, login, pay, reporting and
     * ads all go through this same object.
     */
    private final SdkFactory instance = BuildConfig.SDKSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before init and before initFun wires the buttons, so the SDK already has this
        // activity registered when any of them fires.
        instance.registerActivityLifecycle(this);

        /** 初始化，完成后打印SDK信息 */
        instance.init(this, new SyInitConfig().setShowSplash(true), () -> instance.getSDkInfo((success, sdkInfo, message) -> Log.d(TAG, "onCreate: " + sdkInfo.toString())));

        // Called right after init is started, not inside its completion callback, so the buttons
        // are active while init may still be running.
        initFun();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not happen; the SDK gets
        // the event first and exitApp then handles leaving.
        instance.onBackPressed(this);

        Log.w(TAG, "onBackPressed: ");

        instance.exitApp(this);
    }

    private void initFun() {
        // Set before any login button is wired, so loginResult receives the outcome of the login
        // buttons below.
        instance.setLoginCallback(this::loginResult);

        ((Button) findViewById(R.id.btn_config_switch)).setText(R.string.sy_demo_btn_release);
        // The label is fixed to the release string at start; clicking opens the environment picker
        // in switchSdkConfig.
        findViewById(R.id.btn_config_switch).setOnClickListener(this::switchSdkConfigClick);

        /** 加载闪屏页面 */
        findViewById(R.id.btn_splash).setOnClickListener(v -> instance.showSplashView(this));

        /** 查看域名信息 */
        findViewById(R.id.btn_host_show).setOnClickListener(v -> UriTipDialog.show(this));

        /** 登出 */
        findViewById(R.id.btn_logout).setOnClickListener(v -> instance.logout(false, true));

        /** 登录 */
        findViewById(R.id.btn_login).setOnClickListener(v -> instance.login(this));

        /** 静默登录 */
        findViewById(R.id.btn_silent_login).setOnClickListener(v -> toSilentLogin());

        /** 静默登录提示弹框 */
        findViewById(R.id.btn_silent_tip).setOnClickListener(v -> SyGlobalUtils.event().showSilentTipPopupForUserName("测试用户"));

        /** 清除静默测试Uuid */
        findViewById(R.id.btm_silent_device_id_clear).setOnClickListener(v -> ((TextInputLayout) findViewById(R.id.til_silent_device_id)).getEditText().setText(""));

        /** 静默测试是否重置UUID */
        ((CheckBox) findViewById(R.id.cb_silent_device_empty)).setOnCheckedChangeListener((buttonView, isChecked) -> SyGlobalUtils.event().getSilentConfig().setEmptyUUID(isChecked));

        /** 测试是否为大V */
        findViewById(R.id.btn_vip_check).setOnClickListener(v -> instance.isVIP(isVip -> Toast.makeText(this, String.format("当前账号 %s VIP", isVip ? "是" : "不是"), Toast.LENGTH_SHORT).show()));

        /** 直接显示大V窗口 */
        findViewById(R.id.btn_vip).setOnClickListener(v -> instance.showVIPWindows(this));

        /** 打开大V中号窗口 */
        findViewById(R.id.btn_vip_medium_window).setOnClickListener(v -> ThirdApplicationContainerActivity.load(this, new LoadConfig(SyGlobalUtils.syUtil().config().webUrl().vipWindowUrl()).setSizeType(LoadConfig.SizeType.MEDIUM_SMALL)));

        /** 切换帐号 */
        findViewById(R.id.btn_switch_account).setOnClickListener(v -> instance.switchAccount(this));

        /** 支付弹框 */
        findViewById(R.id.btn_pay).setOnClickListener(v -> pay());

        /** 模拟上报一次CPS */
        findViewById(R.id.btn_pay_success_report).setOnClickListener(v -> Cps.singleInstance().paySuccess(new CpsPaySuccessInfo(makePayInfo())));

        /** 悬浮窗显示 */
        findViewById(R.id.btn_float_show).setOnClickListener(v -> instance.floatPopupShow(this));

        /** 悬浮窗隐藏 */
        findViewById(R.id.btn_float_dismiss).setOnClickListener(v -> instance.floatPopupDismiss());

        /** 依次上报全部角色数据 */
        findViewById(R.id.btn_report).setOnClickListener(v -> reportLong());

        /** 随机角色Id */
        long tempId = Utils.intRandom(1000L, 10000L, 100000L, 123L);
        // tempId comes from Utils.intRandom, whose arguments are defined there; it prefills the
        // role id field, so each launch reports under a new default role id unless the field is
        // edited.
        Log.d(TAG, String.format("makeRoleMessage-随机角色Id：%d", tempId));
        ((TextInputLayout) findViewById(R.id.edit_role_id)).getEditText().setText("" + tempId);

        /** 选服页面上报 */
        findViewById(R.id.btn_report_server_page).setOnClickListener(v -> instance.reportedData(Report.SELECT_SERVER_PAGE, makeRoleMessage()));

        /** 创角页面上报 */
        findViewById(R.id.btn_report_create_role_page).setOnClickListener(v -> instance.reportedData(Report.CREATE_ROLE_PAGE, makeRoleMessage()));

        /** 创角成功上报 */
        findViewById(R.id.btn_report_create_role).setOnClickListener(v -> instance.reportedData(Report.CREATE_ROLE, makeRoleMessage()));

        /** 进入游戏上报 */
        findViewById(R.id.btn_report_enter_game).setOnClickListener(v -> instance.reportedData(Report.ENTER_GAME, makeRoleMessage()));

        /** 升级上报 */
        findViewById(R.id.btn_report_upgrade_level).setOnClickListener(v -> instance.reportedData(Report.UPGRADE_LEVEL, makeRoleMessage()));

        /** 唤起广告界面 */
        findViewById(R.id.btn_stimulate_ad).setOnClickListener(v -> instance.showStimulateAd(this, reqParams(), new OnInnerAdPlayOnReloadListener() {
            @Override
            public void reload(PreloadCallback preloadCallback) {
                // Only shows the ad when the preload reports a cached ad; without a cache this
                // reload does nothing.
                if (preloadCallback.isPreloadSuccess()) { // 广告有对应缓存
                    preloadCallback.show(); /* 显示广告 */
                }
            }

            @Override
            public void playFinish() {
                // Playback completion is only logged; no reward is granted here.
                Log.d(TAG, "initFun: 播放结束");
            }

            @Override
            public void onFailure(Error error) {

            }
        }));

        /** 唤起广告测试界面 */
        findViewById(R.id.btn_stimulate_ad_test).setOnClickListener(v -> SyGlobalUtils.event().innerAdShowDebugView(this));

        /** 唤起广告预加载 */
        findViewById(R.id.btn_stimulate_ad_preload).setOnClickListener(v -> instance.preloadStimulateAd(this, reqParams()));

        /* Ipv6 支持测试 */
        findViewById(R.id.btn_ipv6_test).setOnClickListener(v -> ipv6Test());

        /* 盒子安装提示弹框测试 */
        findViewById(R.id.btn_box_tip_test).setOnClickListener(v -> boxInstallTipTest());

        /* 跳转系统安装渠道配置界面 */
        findViewById(R.id.btn_to_install_config).setOnClickListener(v -> toSysInstallConfig());

        /* 随机数测试 */
        findViewById(R.id.btn_random_test).setOnClickListener(v -> randomTest());

        /* 渠道计划Id测试 */
        findViewById(R.id.btn_channel_test).setOnClickListener(v -> channelIdTest());

        /* 异常抛出测试 */
        findViewById(R.id.btn_throw_test).setOnClickListener(v -> throwErr());

        /* 删除气泡测试使用的缓存 */
        findViewById(R.id.btn_bubbles_clear_cache_test).setOnClickListener(v -> floatAirBubblesClearCache());

        /* 悬浮球气泡规则说明 */
        findViewById(R.id.btn_bubbles_rule).setOnClickListener(v -> floatAirBubblesRuleDialog());

        /* 显示悬浮球气泡 */
        findViewById(R.id.btn_bubbles_show).setOnClickListener(v -> SyGlobalUtils.event().floatAirBubblesShow());

        /* 隐藏悬浮球气泡 */
        findViewById(R.id.btn_bubbles_dismiss).setOnClickListener(v -> SyGlobalUtils.event().floatAirBubblesDismiss());

        /* 监听悬浮球气泡倒计时 */
        SyGlobalUtils.event().floatAirBubblesTimeListener(text -> SyHandler.getUi().post(() -> ((TextView) findViewById(R.id.btn_bubbles_time_status)).setText(text)));

        /* 获取签名信息 */
        findViewById(R.id.btn_sign_msg_test).setOnClickListener(v -> Utils.getSign(this));

        /* 打开云应用测试页面 */
        findViewById(R.id.btm_cloud_app_test).setOnClickListener(v -> ActUtil.startActivity(this, CloudAppDemoActivity.class));

        /** 获取OAID */
        findViewById(R.id.sy_btn_get_oaid).setOnClickListener(v -> getOaid());

        // The SyWebInit object is built only to be serialized to JSON for the log; it is not kept.
        SyWebInit init = SyWebInit.make(this);
        Log.i(TAG, "initObj: " + SyGlobalUtils.syUtil().toJson(init));

        // Fetched once at startup so both OAID fields are filled without pressing the button.
        getOaid();

        // The logout callback only logs, so an SDK-driven logout leaves this screen unchanged.
        instance.setLogoutCallback(new LogoutCallback() {
            @Override
            public void logout() {
                Log.e("ZZZ", "setLogoutCallback===============");
            }
        });
    }

    /**
     * Adapts the View click-listener signature to the no-argument switchSdkConfig.
     */
    private void switchSdkConfigClick(View eventView) {
        switchSdkConfig();
    }

    private void getOaid() {
        // The OAID may arrive on another thread, so the field updates are posted with
        // runOnUiThread.
        SyGlobalUtils.syUtil().syncOAID(id -> runOnUiThread(() -> {
            EditText input = ((TextInputLayout) findViewById(R.id.sy_input_oaid)).getEditText();
            input.setText(id);
            input = ((TextInputLayout) findViewById(R.id.sy_input_oaid_uuid)).getEditText();
            // Both 64-bit halves of the UUID are the same int hash, sign-extended to long: a hash
            // of 1 gives 00000000-0000-0001-0000-000000000001 and a hash of -1 gives all f digits.
            // The same OAID string always yields the same UUID.
            input.setText(new UUID(id.hashCode(), id.hashCode()).toString());
        }));
    }

    private void toSilentLogin() {
        SilentConfig silentConfig = SyGlobalUtils.event().getSilentConfig();
        // The debug UUID and the empty flag are copied from the form into the shared SilentConfig
        // before silentLogin, so the login uses the current inputs even if the checkbox listener
        // never fired.
        silentConfig.setDebugUuid(((TextInputLayout) findViewById(R.id.til_silent_device_id)).getEditText().getText().toString());
        silentConfig.setEmptyUUID(((CheckBox) findViewById(R.id.cb_silent_device_empty)).isChecked());
        SyGlobalUtils.event().silentLogin(this);
    }

    private void throwErr() {
        // The RuntimeException is thrown from the button handler on the main thread and nothing
        // here catches it, so it reaches the app's uncaught-exception handling.
        new AlertDialog.Builder(this).setTitle("异常测试").setMessage("抛出异常后程序会在三秒后结束。").setPositiveButton("抛出异常", (dialog, which) -> {
            throw new RuntimeException("Test");
        }).setNeutralButton("取消", (dialog, which) -> {
        }).create().show();
    }

    /**
     * 登录的结果回调
     */
    private void loginResult(Result result, AuthInfo authInfo, String message, boolean isUserNameLogin) {
        // The whole AuthInfo is serialized into the log, including the authorize code.
        Log.d(TAG, String.format("登录结果：[%s](%s) %s ", result, message, SyGlobalUtils.syUtil().toJson(authInfo)));
        switch (result) {
            case SUCCESS:
                String authCode = authInfo.getAuthorizeCode();
                String appKey = SyGlobalUtils.syUtil().base().appKey();
                String key = SyGlobalUtils.syUtil().base().appSecret();
                // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
                String time = String.valueOf(System.currentTimeMillis() / 1000L);
                // The signed string embeds the app secret under jh_sign, but only its hash is
                // sent; changing the key names, their order or the time value changes the hash.
                String sign = Utils.md5(String.format("authorize_code=%s&app_key=%s&jh_sign=%s&time=%s", authCode, appKey, key, time));
                // The secret is masked as *** in this log line while the other values appear in
                // full.
                Log.d(TAG, String.format("二次验证请求：\nauthCode:%s\nappKey:%s\nappSecret:%s\ntime:%s\nsign:%s\n", authCode, appKey, "***", time, sign));
                // Builds the Retrofit service against the SY_SERVER host and sends the call
                // asynchronously.
                SyGlobalUtils.syUtil().create(ReqServer.SY_SERVER, AccessToken.class).accessVerify(authCode, appKey, time, sign).enqueue(new EntityCallback<SyResp<AccessToken.AccountTokenMessage>>() {
                    @Override
                    public void onResponse(SyResp<AccessToken.AccountTokenMessage> tokenMessageSyResp) throws Exception {
                        AccessToken.AccountTokenMessage accountTokenMessage = tokenMessageSyResp.getContent();
                        // Only ret == 1 counts as success; any other ret shows that code and the
                        // server message. Content is read before this check but used only on
                        // success.
                        if (tokenMessageSyResp.getRet() == 1) {
                            Log.d(TAG, "二次验证请求成功 " + SyGlobalUtils.syUtil().toJson(tokenMessageSyResp));
                            /** 二次验证成功后初始化用户数据 */
                            instance.initUserInfo(accountTokenMessage.getAccessToken(), String.valueOf(accountTokenMessage.getUserId()), accountTokenMessage.getUserName());
                            Toast.makeText(MainActivity.this, "二次验证登录成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e(TAG, "二次验证请求异常: " + SyGlobalUtils.syUtil().toJson(tokenMessageSyResp));
                            Toast.makeText(MainActivity.this, String.format(Locale.CHINA, "二次验证异常(%d:%s)", tokenMessageSyResp.getRet(), tokenMessageSyResp.getMsg()), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SyResp<AccessToken.AccountTokenMessage>> call, Throwable t) {
                        // super runs first to keep EntityCallback's own failure handling; the
                        // toast is posted with runOnUiThread because this callback may not run on
                        // the UI thread.
                        super.onFailure(call, t);
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show());
                    }
                });

                break;
            // Cancel, failure and no-network only show a toast; a Result value not named in this
            // switch shows nothing.
            case CANCEL:
                Log.e("ZZZ", "登录取消");
                Toast.makeText(this, "登录取消", Toast.LENGTH_SHORT).show();
                break;
            case FAILURE:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                break;
            case NOT_NETWORK:
                Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void pay() {
        // The pay result code is only logged; the toast shows just the message.
        instance.pay(this, makePayInfo(), (code, message) -> {
            Toast.makeText(this, "demo:" + message, Toast.LENGTH_SHORT).show();
            Log.d(TAG, String.format("payResult: %s(%s)", code, message));
        });
    }

    private void floatAirBubblesRuleDialog() {
        SyBubbleConfigResp.FloatBubbleListDTO config = SyGlobalUtils.event().floatAirBubblesConfig();
        int pos = 1;
        // pos numbers each line as it is appended, so the four fixed lines are 1 to 4 and the
        // missing-config notice, when present, becomes 5.
        String msg = (pos++) + "、配置悬浮球气泡并且SDK获取后，会在调度线程池中启动一个轮训，延迟3秒开始执行，每隔10秒执行一次。没有获取到配置，则不会执行。";
        msg += "\n" + (pos++) + "、轮训任务会检查气泡状态，根据判断结果显示或者隐藏气泡。";
        msg += "\n" + (pos++) + "、测试包每隔1s轮训一次，线上环境每10s轮训一次。";
        msg += "\n" + (pos++) + "、当在显示过程中关闭APP，会算一次显示，非首次打开，需要在间隔时间后显示气泡。";
        // Only a null config from floatAirBubblesConfig adds the extra line; a config that is
        // present adds nothing.
        if (config == null) {
            msg += "\n" + (pos++) + "、没有获取到气泡配置。";
        }
        new AlertDialog.Builder(this).setTitle("悬浮球气泡规则").setMessage(msg).setPositiveButton("关闭", (dialog, which) -> dialog.dismiss()).create().show();
    }

    private void floatAirBubblesClearCache() {
        // The stored bubble state is cleared first so the following dismiss and recheck work from
        // an empty cache, as on a first launch.
        SyGlobalUtils.syUtil().activity().sp("sy-float-air-bubbles").edit().clear().apply();
        SyGlobalUtils.event().floatAirBubblesDismiss();
        SyGlobalUtils.event().floatCheckAirBubbles();
        Toast.makeText(this, "已清除气泡缓存，并且重新检查气泡状态。", Toast.LENGTH_SHORT).show();
    }

    private void channelIdTest() {
        // Shows the channel plan id exactly as returned, including null.
        String id = SyGlobalUtils.syUtil().channelId();
        Log.d(TAG, "channelIdTest: " + id);
        Toast.makeText(this, "计划为: " + id, Toast.LENGTH_SHORT).show();
    }

    private void randomTest() {
        // Logs one draw so the spread of Utils.intRandom can be checked in logcat.
        Log.d(TAG, "randomTest: " + Utils.intRandom(500L, 5000L, 10000L, 1000L));
    }


    private void toSysInstallConfig() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES with a package: URI opens this app's own
        // install-permission page; the action and canRequestPackageInstalls both need Android 8.0
        // (API 26) or later.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        ActUtil.startActivityForResult(this, intent, (code, data) -> {
            Log.d(TAG, "installApk: " + code);
            // The result code is only logged; the decision uses canRequestPackageInstalls after
            // returning, because the user may toggle the switch and leave by pressing back.
            if (getPackageManager().canRequestPackageInstalls()) {
                Log.d(TAG, "toSysInstallConfig: 已有权限");
            } else {
                Toast.makeText(this, "需要给予安装权限，才能安装APP", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void boxInstallTipTest() {
        // The dialog names the box from whichever box type the SDK currently reports.
        GameBoxFactory factory = SyGlobalUtils.event().getBoxType().getGameBoxFactory();
        BoxInstallDialog.createAndShow(getSupportFragmentManager(), factory.getBoxName(), v -> {

        });
    }

    private void ipv6Test() {
        Toast.makeText(this, "看日志", Toast.LENGTH_SHORT).show();
        // DNS lookups block and Android forbids network calls on the main thread, so the work runs
        // on the SDK's async executor; output goes only to logcat.
        SyGlobalUtils.syUtil().async().submit(() -> {
            try {
                InetAddress[] allByName = InetAddress.getAllByName("h5-ipv6.demo-host.example");
                for (InetAddress address : allByName) {
                    // The logged class name shows whether each result is an Inet4Address or an
                    // Inet6Address, which is how IPv6 reachability is read from this test.
                    Log.d(TAG, "initFun h5-ipv6.demo-host.example: \n" + address.getClass().getName() + "==>getHostAddress: " + address.getHostAddress() + "\n" + address.getClass().getName() + "==>getHostName: " + address.getHostName() + "\n" + address.getClass().getName() + "==>getCanonicalHostName: " + address.getCanonicalHostName());
                }
                allByName = InetAddress.getAllByName("h5-ipv6.demo-host.example");
                for (InetAddress address : allByName) {
                    Log.d(TAG, "initFun h5-ipv6.demo-host.example: \n" + address.getClass().getName() + "==>getHostAddress: " + address.getHostAddress() + "\n" + address.getClass().getName() + "==>getHostName: " + address.getHostName() + "\n" + address.getClass().getName() + "==>getCanonicalHostName: " + address.getCanonicalHostName());
                }

                // The server call sends the package name; only its response is logged, and
                // failures fall to EntityCallback's default onFailure.
                Ipv6SupportApi.create().getIpMsg(getPackageName()).enqueue(new EntityCallback<SyResp<SyIpV6Resp>>() {
                    @Override
                    public void onResponse(SyResp<SyIpV6Resp> ipSyResp) throws Exception {
                        Log.d(TAG, "onResponse: " + ipSyResp);
                    }
                });
            } catch (Exception e) {
                // A failed lookup, for example an UnknownHostException, stops the rest of the
                // test, including the server call.
                e.printStackTrace();
            }
        });
    }

    private RequestParams reqParams() {
        RequestParams params = new RequestParams();
        // The ad code id is read from manifest meta-data under TT_PANGOLIN_AD_CODE and logged so a
        // missing entry can be spotted.
        String adCodeId = SyGlobalUtils.syUtil().getMetaData("TT_PANGOLIN_AD_CODE");
        Log.d(TAG, "广告ID：" + adCodeId);
        params.setAdCodeId(adCodeId);
        params.setRoleId("1");
        params.setRoleName("test Role");
        params.setServerId("0");
        params.setServerName("test server");
        params.setRewardName("金币");
        params.setRewardAmount(100);
        // The trade serial is in seconds, so two requests built within the same second share the
        // same value.
        params.setCpTradeSn(String.valueOf(System.currentTimeMillis() / 1000L));
        return params;
    }

    /**
     * 生成角色信息
     */
    private RoleMessage makeRoleMessage() {
        RoleMessage message = new RoleMessage();

        // Fixed defaults; role id, role name, level, server id and server name are then overridden
        // from the form when those fields are non-empty.
        message.setServerId("123");
        message.setServerName("server_test");
        message.setLevel(10);
        /** 工会字段 */
        message.setGuild("1");
        message.setMoney(BigDecimal.valueOf(1000));
        message.setBattlePower(10L);
        message.setTotalRecharge(BigDecimal.valueOf(1000));
        message.setVipLevel(1);
        message.setServerCreatedTime(new Date(System.currentTimeMillis()));
        message.setTurnLevel(1);
        message.setProfessionId("129");
        message.setProfessionName("大唐官府");
        
        // The raw, untrimmed text is set as role id first; the split below then replaces it
        // whenever the part before # is non-empty.
        Editable editable = ((TextInputLayout) findViewById(R.id.edit_role_id)).getEditText().getText();
        if (null != editable) {
            String roleId = editable.toString();
            if (!TextUtils.isEmpty(roleId)) {
                message.setRoleId(roleId);
            }
        }
        if (editable != null) {
            // "1234#Hero" gives id 1234 and name Hero; "1234" or "1234#" (trailing empty parts are
            // dropped) gives the default name; "#Hero" leaves the raw "#Hero" as id because the
            // first part is empty; an empty field sets no id and the default name.
            String[] roleStr = editable.toString().trim().split("#");
            if (!TextUtils.isEmpty(roleStr[0])) {
                message.setRoleId(roleStr[0]);
            }
            if (roleStr.length > 1) {
                if (!TextUtils.isEmpty(roleStr[1])) {
                    message.setRoleName(roleStr[1]);
                }
            } else {
                message.setRoleName("大哥大姐过年好");
            }
        }
        editable = ((TextInputLayout) findViewById(R.id.edit_level)).getEditText().getText();
        if (null != editable) {
            String level = editable.toString();
            if (!TextUtils.isEmpty(level)) {
                // Non-numeric level text makes parseInt throw NumberFormatException, which nothing
                // here catches.
                message.setLevel(Integer.parseInt(level));
            }
        }
        editable = ((TextInputLayout) findViewById(R.id.edit_server_id)).getEditText().getText();
        if (null != editable) {
            String id = editable.toString();
            if (!TextUtils.isEmpty(id)) {
                message.setServerId(id);
            }
        }
        editable = ((TextInputLayout) findViewById(R.id.edit_server_name)).getEditText().getText();
        if (null != editable) {
            String name = editable.toString();
            if (!TextUtils.isEmpty(name)) {
                message.setServerName(name);
            }
        }
        return message;
    }

    /**
     * 依次上报全部角色数据
     */
    private void reportLong() {
        /** 未登录，不能上报。 */
        if (!SyGlobalUtils.syUtil().config().isLogin()) {
            // Only this batch report checks login; the single-report buttons call reportedData
            // directly.
            Toast.makeText(this, "还未登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // One RoleMessage is reused for all five reports, so every stage carries identical values;
        // the calls follow the game's order from server select to level up.
        RoleMessage role = makeRoleMessage();

        /** 选服页面上报 */
        instance.reportedData(Report.SELECT_SERVER_PAGE, role);

        /** 创角页面上报 */
        instance.reportedData(Report.CREATE_ROLE_PAGE, role);

        /** 创角成功上报 */
        instance.reportedData(Report.CREATE_ROLE, role);

        /** 进入游戏上报 */
        instance.reportedData(Report.ENTER_GAME, role);

        /** 升级上报 */
        instance.reportedData(Report.UPGRADE_LEVEL, role);
    }

    private void switchSdkConfig() {
        DebugConfig debugConfig = SyGlobalUtils.instance().getDebugConfig();
        // The picker lists every entry of the debug config set; its order is whatever toArray
        // returns for that set.
        DebugConfig.Config[] configs = debugConfig.getDebugConfigSet().toArray(new DebugConfig.Config[0]);
        int select = 0;
        ArrayAdapter<DebugConfig.Config> configArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, configs);
        DebugConfig.Config item;
        for (int i = 0; i < configArrayAdapter.getCount(); i++) {
            item = configArrayAdapter.getItem(i);
            // Preselects the entry equal to the active config; if none matches, select stays 0 and
            // the first entry is shown.
            if (debugConfig.getConfig().getConfig().equals(item.getConfig())) {
                select = i;
                break;
            }
        }
        configArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = new Spinner(this);
        spinner.setAdapter(configArrayAdapter);
        spinner.setSelection(select);
        new AlertDialog.Builder(this).setView(spinner).setTitle("环境切换（切换后需要重新启动）").setPositiveButton("确认切换并退出应用", (dialog, which) -> {
            DebugConfig.Config it = configArrayAdapter.getItem(spinner.getSelectedItemPosition());
            // Comparison is by the config value, so picking the current environment changes
            // nothing and clears no cache.
            if (it.getConfig().equals(debugConfig.getConfig().getConfig())) {
                Toast.makeText(this, "配置没有变化", Toast.LENGTH_SHORT).show();
            } else {
                // Stored preferences and web cache are cleared before the new config is saved, so
                // nothing from the old environment carries over.
                SyGlobalUtils.syUtil().clearSharedPreferencesCache();
                Utils.clearWebCache(this);
                debugConfig.setConfig(it.getConfig());
                Toast.makeText(this, String.format("修改配置为(%s)，并已清除浏览器缓存， 稍后会退出游戏", it), Toast.LENGTH_SHORT).show();
                // Exit is delayed 1000 ms on the UI handler so the toast can show; the dialog
                // title says the switch takes effect only after a restart.
                SyHandler.getUi().postDelayed(() -> SyGlobalUtils.syUtil().system().exitApp(this), 1000);
            }
        }).setNeutralButton("取消", (dialog, which) -> {
        }).create().show();
    }

    private PayInfo makePayInfo() {
        PayInfo payInfo = new PayInfo();
        //订单号(orderId)要唯一，使用当前时间毫秒数
        payInfo.setOrderId(String.valueOf(System.currentTimeMillis()));
        // Same id#name parsing as makeRoleMessage but without the raw-id step, so "#Hero" leaves
        // roleId unset here while makeRoleMessage sends "#Hero".
        Editable editable = ((TextInputLayout) findViewById(R.id.edit_role_id)).getEditText().getText();
        if (editable != null) {
            String[] roleStr = editable.toString().trim().split("#");
            if (!TextUtils.isEmpty(roleStr[0])) {
                payInfo.setRoleId(roleStr[0]);
            }
            if (roleStr.length > 1) {
                if (!TextUtils.isEmpty(roleStr[1])) {
                    payInfo.setRoleName(roleStr[1]);
                }
            } else {
                payInfo.setRoleName("大哥大姐过年好");
            }
        }
        payInfo.setServerId("1");
        payInfo.setProductId("123fsdq");
        payInfo.setProductName("6000元宝");
        // The notify URL is the SY_SERVER host plus /oauth/test.
        payInfo.setNotifyUrl(SyGlobalUtils.syUtil().config().webUrl().getHost(ReqServer.SY_SERVER) + "/oauth/test");
        payInfo.setRate(100);
        payInfo.setPayInfo("春节优惠包");
        // Default amount 1 and rate 100; the product id and amount fields below override them when
        // filled.
        payInfo.setAmount(BigDecimal.valueOf(1));
        editable = ((TextInputLayout) findViewById(R.id.edit_product_id)).getEditText().getText();
        if (null != editable) {
            String id = editable.toString();
            if (!TextUtils.isEmpty(id)) {
                payInfo.setProductId(id);
            }
        }
        editable = ((TextInputLayout) findViewById(R.id.edit_money)).getEditText().getText();
        if (null != editable) {
            String money = editable.toString();
            if (!TextUtils.isEmpty(money)) {
                // The text goes through double, so "6" becomes 6.0 (scale 1) and "0.1" stays 0.1;
                // non-numeric text throws NumberFormatException, which is not caught.
                payInfo.setAmount(BigDecimal.valueOf(Double.parseDouble(money)));
            }
        }
        // The full order is logged as JSON before it is handed to pay or to the CPS report.
        Log.d(TAG, "makePayInfo: 设置支付订单： " + SyGlobalUtils.syUtil().toJson(payInfo));
        return payInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each lifecycle override calls super first and then forwards the same arguments, so the
        // SDK sees results, intents, permissions and configuration changes from this activity.
        super.onActivityResult(requestCode, resultCode, data);
        instance.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        instance.onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        instance.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        instance.onConfigurationChanged(this, newConfig);
    }

    /**
     * Form-encoded POST to user/oauth/token relative to the SY_SERVER base URL; the fields are the
     * ones hashed in loginResult, without the secret.
     */
    public interface AccessToken {
        @POST("user/oauth/token")
        @FormUrlEncoded
        Call<SyResp<AccountTokenMessage>> accessVerify(@Field("authorize_code") String authCode, @Field("app_key") String appKey, @Field("time") String time, @Field("sign") String sign);

        /**
         * Gson maps the snake_case keys onto these fields; the Integer fields stay null when a key
         * is absent, and each setter returns this so calls can be chained.
         */
        class AccountTokenMessage implements Serializable {
            @SerializedName("access_token")
            private String accessToken;
            @SerializedName("game_id")
            private String gameId;
            @SerializedName("is_adult")
            private Integer isAdult;
            @SerializedName("user_id")
            private Integer userId;
            @SerializedName("user_name")
            private String userName;

            public String getAccessToken() {
                return accessToken;
            }

            public AccountTokenMessage setAccessToken(String accessToken) {
                this.accessToken = accessToken;
                return this;
            }

            public String getGameId() {
                return gameId;
            }

            public AccountTokenMessage setGameId(String gameId) {
                this.gameId = gameId;
                return this;
            }

            public Integer getIsAdult() {
                return isAdult;
            }

            public AccountTokenMessage setIsAdult(Integer isAdult) {
                this.isAdult = isAdult;
                return this;
            }

            public Integer getUserId() {
                return userId;
            }

            public AccountTokenMessage setUserId(Integer userId) {
                this.userId = userId;
                return this;
            }

            public String getUserName() {
                return userName;
            }

            public AccountTokenMessage setUserName(String userName) {
                this.userName = userName;
                return this;
            }
        }
    }
}
