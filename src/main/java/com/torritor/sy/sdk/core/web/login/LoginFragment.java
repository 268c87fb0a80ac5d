/*
 * Hosts the SDK login web page and connects it to native login flows. The launch arguments choose
 * the page URL. loadBefore builds the proxy for calling into the page, sends the init data, hooks
 * app-market and update callbacks, and in no-container mode starts a third-party login straight
 * away. The page calls back into the @SyHandler methods for WeChat login, registration and
 * verified login. loginSuccess stores the user data, notifies Cps, sets the activity result and
 * closes. loginApi and weChatLoginManager are assigned in loadBefore, so every page callback
 * depends on it having run first.
 */
package com.torritor.sy.sdk.core.web.login;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.blankj.utilcode.util.ViewUtils;
import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.SyThirdLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.AmLoginInfo;
import com.torritor.sy.sdk.core.plugin.am.AppMarketType;
import com.torritor.sy.sdk.core.plugin.am.LoginResult;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.SyWebInit;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.plugin.login.wechat.WeChatLoginManager;

import java.io.Serializable;

public class LoginFragment extends WebFragment {

    public final static String TAG = "sy-login-web";
    public final static String LOGIN_CACHE = "sy-login-cache";

    private WeChatLoginManager weChatLoginManager;
    /**
     * Proxy for calling into the page, created in loadBefore; handlers use it to push third-party
     * login results back to the web login.
     */
    private WebViewLoginApi loginApi;

    /**
     * Set only when a registration returned a password; loginSuccess waits for this prompt before
     * finishing.
     */
    private SignUpPromptFragment signUpPromptFragment;

    @Override
    protected String webUrl() {
        // If the arguments carry no bean, a fresh LoginActivityBean is used, which takes the plain
        // LOGIN branch unless its defaults say otherwise.
        LoginActivityBean loginActivityBean = ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean());

        String url;
        // Precedence is box one-key login, then silent login, then the normal login page.
        if (loginActivityBean.getBoxOneKeyLogin()) {
            url = SyGlobalUtils.config().webUrl().get(URLType.BOX_ONE_KEY_LOGIN);
        } else if (loginActivityBean.isSilentLogin()) {
            url = SyGlobalUtils.config().webUrl().get(URLType.SILENT_LOGIN);
        } else {
            url = SyGlobalUtils.config().webUrl().get(URLType.LOGIN);
        }

        Log.w(TAG, "webUrl: --->" + url);
        return url;
    }

    @Override
    protected void loadBefore(SDKWebView webView, CallApi callApi) {
        // Must be created before init and before loginWebObserver, which both use it.
        this.loginApi = webView.create(WebViewLoginApi.class);
        weChatLoginManager = WeChatLoginManager.getInstance(getActivity());

        SyWebInit syWebInit = SyWebInit.make(getActivity());
        Log.i(TAG, "111initObj: " + SyGlobalUtils.syUtil().toJson(syWebInit));
        // The init response is only logged; nothing waits for it.
        loginApi.init(syWebInit)
                .invoke(response -> {
                    Log.d(TAG, "invoke: " + "web初始化成功");
                });

        AppMarket.invokeRegisterWebView(webView);
        webView.register(AppMarket.singleInstance().loginWebObserver(this, webView, loginApi));
        // Passed as a method reference to this fragment; onDestroy replaces it with null.
        AppMarket.singleInstance().preloadAppMarketLoginCallback(this::amLoginCallback);

        SyGlobalUtils.event().apkUpdateModuleRegisterWebView(this, webView);

        //判断容器库情况
        LoginActivityBean loginActivityBean = ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean());
        // In no-container mode the web page does not drive the login, and the third-party login
        // begins immediately with the request carried in the bean.
        if (loginActivityBean.getLoginMode() == LoginActivityBean.LoginMode.NO_CONTAINER_LOGIN) {
            //无容器登录时，直接调用三方登录
            Serializable request = loginActivityBean.getRequestBean();
            if (request instanceof AmLoginInfo) {
                if (AppMarket.config().getPlatform() == AppMarketType.YYB) {
                    // For the YYB market the page stays hidden while the market login runs.
                    webView.setVisibility(View.INVISIBLE);
                }
                //调用三方登录
                getThirdLogin((AmLoginInfo) request, loginActivityBean);
            } else {
                // Any request that is not an AmLoginInfo shows a toast and closes the screen
                // without setting a result.
                Toast.makeText(getContext(), "序列化实体异常", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppMarket.singleInstance().preloadAppMarketLoginCallback(null);
    }

    @SyHandler("thirdClientLogin")
    public void thirdClientLogin(String platform) {
        Log.w(TAG, "thirdClientLogin: " + platform);
        // Only "wechat" is handled; any other platform string is ignored.
        switch (platform) {
            case "wechat":
                weChatLoginManager.login(new WeChatLoginManager.WeChatLoginListener() {
                    @Override
                    public void onLoginSuccess(String code) {
                        // The WeChat code is handed to the page on the UI thread, as are the
                        // failure toasts below.
                        ViewUtils.runOnUiThread(() -> {
                            loginApi.wechatEntryCode(code).invoke();
                        });
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        ViewUtils.runOnUiThread(() -> {
                            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onLoginCancel() {
                        ViewUtils.runOnUiThread(() -> {
                        });
                    }
                });
                break;
        }
    }

    private void getThirdLogin(AmLoginInfo request, final LoginActivityBean loginActivityBean) {
        // On success the login message is forwarded to the page so the web side completes the
        // login; on failure the screen closes with LOGIN_FAILURE.
        AppMarket.thirdLogin(getContext(), request, new SyThirdLoginCallback() {
            @Override
            public void loginSuccess(SyWebThirdLoginMsg body) {
                loginApi.thirdPartyLogins(body).invoke();
            }

            @Override
            public void loginFailure(Throwable throwable) {
                Log.e(TAG, "手游 三方登录失败", throwable);
                setResult(LoginRegisterActivity.LOGIN_FAILURE, loginActivityBean.setMessage("三方登录异常"));
                finish();
            }
        });
    }

    @SyHandler("registScreenShotingFunction")
    private void registerSuccess(@ToJson RegisterSuccessEntity entity, @DataBody String js) {
        Log.d(TAG, "registerSuccess: ");

        Integer userId = entity.getUserId();
        String userName = entity.getUserName();
        String password = entity.getPassword();

        if (!TextUtils.isEmpty(password)) {
            webView.saveAccountInfo2Phone(userName);

            signUpPromptFragment = SignUpPromptFragment.create(userName, password);
            add(signUpPromptFragment);

            signUpPromptFragment.start();
        }

        BaseMessageFactory baseMessageFactory = SyGlobalUtils.instance().getUtilFactory().base();
        // Cached before the Cps report, which is sent whether or not a password was returned.
        SyGlobalUtils.config().setRegisterCacheUserId(userId);
        Cps.singleInstance().registerSuccess(new CpsRegisterSuccess(
                userId,
                userName,
                baseMessageFactory.channelId(),
                baseMessageFactory.imei()
        ));

    }

    @SyHandler("registLoginVerifySuccessFunction")
    public void loginSuccess(@ToJson LoginSuccessEntity entity) {
        Log.d(TAG, "loginSuccess");
        ConfigFactory configFactory = SyGlobalUtils.config();
        BaseMessageFactory baseFactory = SyGlobalUtils.syUtil().base();

        SyUserInfo info = new SyUserInfo();
        info.setAuthorizeCode(entity.getSessionId());
        info.setAccessToken(entity.getAccessToken());
        info.setUserId(entity.getUserId());
        info.setUserName(entity.getUserName());
        info.setPassword(entity.getPassword());

        // Saved while the password is still set; it is cleared from info only afterwards, just
        // before the result is returned.
        configFactory.saveUserInfo(info);

        //防沉迷
        SyGlobalUtils.event().checkAnti();
        String antiUrl = entity.getAntRealUrl();
        // An empty anti-addiction URL leaves any saved one in place.
        if (!TextUtils.isEmpty(antiUrl)) {
            SyGlobalUtils.event().saveAntiUrl(antiUrl);
        }

        CpsLoginSuccess loginSuccess = new CpsLoginSuccess();
        loginSuccess.setUserId(entity.getUserId());
        loginSuccess.setAccessToken(entity.getAccessToken());
        loginSuccess.setSessionId(entity.getSessionId());
        loginSuccess.setImei(baseFactory.imei());
        loginSuccess.setOaid(baseFactory.oaid());

        // Reports the login to Cps first, then runs the order patch and the polling tasks for this
        // session.
        Cps.singleInstance().loginSuccess(loginSuccess);
        Cps.singleInstance().patchOrder();
        Cps.singleInstance().pollingReport();
        Cps.singleInstance().pollingcheckLegacyOrder();

        Boolean autoLogin = entity.getSelectAutoLogin();
        // A null choice leaves the stored auto-login setting unchanged.
        if (autoLogin != null) configFactory.setSelectAutoLogin(autoLogin);

        configFactory.setIsLoginOK(true);
        SyGlobalUtils.event().checkVoucher();

        configFactory.webUrl().put(URLType.VOUCHER, entity.getVoucherUrl());

        configFactory.webUrl().put(URLType.FLOAT_BALL_FUN_URL, entity.getFloatUrl());

        LoginSuccessEntity.ActivityLinkBean linkBean = entity.getActivityLink();

        configFactory.webUrl().put(URLType.ACTIVE_LINK_SUMMARY, linkBean.getSummary());
        configFactory.webUrl().put(URLType.ACTIVE_LINK_FLASH, linkBean.getFlash());

        Boolean isVip = entity.getIsVip(); //是否是会员
        // A missing VIP flag counts as not VIP.
        configFactory.setVip(isVip != null && isVip);

        String updateGiftUrl = entity.getUpdateGiftUrl();
        SyGlobalUtils.event().forceGiftSaveUrl(updateGiftUrl);

        String vipPush = entity.getVipPush();
        // The VIP push page opens on every login that supplies one, unlike the once-per-user VIP
        // link below.
        if (!TextUtils.isEmpty(vipPush)) {
            ThirdApplicationContainerActivity.load(
                    requireContext(),
                    new LoadConfig(vipPush)
                            .setSizeType(LoadConfig.SizeType.MEDIUM_SMALL)
            );
        }

        String url = entity.getVipLink();
        SharedPreferences vipLinkSp = SyGlobalUtils.syUtil().activity().sp(LOGIN_CACHE);
        // One flag per user, for example user 42 uses "vip_link_look_42".
        String key = "vip_link_look_" + entity.getUserId();
        // 会员链接每个用户只展示一次
        if (!vipLinkSp.getBoolean(key, false) && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            com.torritor.sy.sdk.core.utils.sync.SyHandler.getUi().postDelayed(() -> {
                ThirdApplicationContainerActivity.load(
                        getContext(),
                        new LoadConfig(url)
                                .setSizeType(LoadConfig.SizeType.MEDIUM_SMALL)
                );
                vipLinkSp.edit().putBoolean(key, true).apply();
            }, 2000);
        }

        Boolean silent = entity.getSilentLogin();
        // A null flag counts as a normal login; silent login shows the user-name tip and turns the
        // float ball off.
        if (silent != null && silent) {
            Log.d(TAG, "当前为静默登录");
            SyGlobalUtils.event().showSilentTipPopupForUserName(entity.getUserName());  //显示静默登录提示
            SyGlobalUtils.event().floatShowEnable(false); //关闭悬浮拖
        }

        // Removes the password so the result handed back to the caller does not carry it.
        info.setPassword(null);

        //数据回调给原生app
        LoginActivityBean loginActivityBean = ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean())
                .setSyUserInfo(info);
        setResult(LoginRegisterActivity.LOGIN_SUCCESS, loginActivityBean);
        SyGlobalUtils.event().clearRoleMessage();
        // If a sign-up prompt was shown, finishing is deferred until the prompt runs its callback.
        if (signUpPromptFragment != null) {
            signUpPromptFragment.run(this::finish);
        } else {
            finish();
        }
    }

    @SyHandler("registShowFloatFunction")
    public void isShowFloat(@ToJson SyShowFloatConfigWebResp floatConfig) {
        // Only 0 hides the float ball; any other value leaves the current status unchanged.
        if (floatConfig.getIsShowFloat() == 0) {
            SyGlobalUtils.event().setFloatShowStatus(false);
        }
    }

    /**
     * Receives the app-market login outcome. A null request becomes an empty AmLoginInfo, so the
     * error message can always be read. SUCCESS goes on to the SDK third-party login. CANCEL
     * closes with LOGIN_CANCEL. Every other status closes with LOGIN_FAILURE.
     */
    public void amLoginCallback(final LoginResult status, final AmLoginInfo request) {
        AmLoginInfo result = request;
        if (result == null) result = new AmLoginInfo();
        String errorMessage = result.getErrorMsg();

        switch (status) {
            case SUCCESS:
                // Same flow as getThirdLogin, except that a failure reports the message "登录失败".
                AppMarket.thirdLogin(getActivity(), result, new SyThirdLoginCallback() {
                    @Override
                    public void loginSuccess(SyWebThirdLoginMsg body) {
                        loginApi.thirdPartyLogins(body).invoke();
                        Log.d(TAG, "loginSuccess: 三方SDK登录成功，通知前端");
                    }

                    @Override
                    public void loginFailure(Throwable throwable) {
                        Log.e(TAG, "手游 三方登录失败", throwable);
                        setResult(LoginRegisterActivity.LOGIN_FAILURE,
                                ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean()).setMessage("登录失败"));
                        finish();
                    }
                });
                break;

            case CANCEL:
                Log.d(TAG, "amLoginCallback: cancel");
                setResult(LoginRegisterActivity.LOGIN_CANCEL,
                        ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean()).setMessage(errorMessage));
                finish();
                break;

            default:
                // Falls back to a default message when the market gave none.
                String msg = TextUtils.isEmpty(errorMessage) ? "登录异常" : errorMessage;
                Log.e(TAG, "三方 AppMarket 登录失败 : " + msg, new SyException(String.format("statue = %s", status)));

                setResult(LoginRegisterActivity.LOGIN_FAILURE,
                        ActUtil.getSerializable(LoginActivityBean.class, getArguments(), new LoginActivityBean()).setMessage(msg));

                finish();
                break;
        }
    }

}
