/*
 * Holds the SDK's runtime session: the current user, the login and VIP flags, and WebUrl, which
 * resolves page and server addresses. User fields are volatile so other threads see updates.
 * clearUser ends a session, and reset also drops addresses set at runtime. The privacy-agreement
 * flag is read from SharedPreferences on each call, so the UtilFactory's application must already
 * be set.
 */
package com.torritor.sy.sdk.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.wx.BuildConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK 运行配置：当前用户、登录状态、隐私协议结果、各服务器与 H5 页面地址
 */
public class ConfigFactory {
    /** UserProtocolActivity 保存隐私协议结果的位置 */
    public static final String AGREEMENT_SP = "AgreementResult-key-namne";
    public static final String AGREEMENT_KEY = "userAgreementResult";

    private final UtilFactory util;
    private final WebUrl webUrl = new WebUrl();
    private volatile SyUserInfo userInfo;
    private volatile boolean loginOK;
    private volatile boolean vip;
    private boolean selectAutoLogin;
    private Integer registerCacheUserId;

    public ConfigFactory(UtilFactory util) {
        this.util = util;
    }

    public WebUrl webUrl() {
        return webUrl;
    }

    public void saveUserInfo(SyUserInfo info) {
        this.userInfo = info;
    }

    public SyUserInfo getUserInfo() {
        return userInfo;
    }

    public Integer getUserId() {
        // Read once into a local so the null check and getUserId use the same object even if
        // another thread replaces the user.
        SyUserInfo info = userInfo;
        return info == null ? null : info.getUserId();
    }

    public boolean isLogin() {
        // Both the flag and a saved user are required.
        return loginOK && userInfo != null;
    }

    public void setIsLoginOK(boolean loginOK) {
        this.loginOK = loginOK;
    }

    public void setSelectAutoLogin(boolean selectAutoLogin) {
        this.selectAutoLogin = selectAutoLogin;
    }

    public void setRegisterCacheUserId(Integer registerCacheUserId) {
        this.registerCacheUserId = registerCacheUserId;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /**
     * 新的 Application 启动时清除用户与运行时写入的地址
     */
    public void reset() {
        clearUser();
        webUrl.urls.clear();
    }

    /**
     * 登出：清除用户数据
     */
    public void clearUser() {
        // selectAutoLogin and registerCacheUserId are left as they are.
        userInfo = null;
        loginOK = false;
        vip = false;
    }

    /**
     * 用户是否已同意隐私协议
     */
    public boolean isPrivateAgree() {
        return util.application().getSharedPreferences(AGREEMENT_SP, Context.MODE_PRIVATE).getBoolean(AGREEMENT_KEY, false);
    }

    /**
     * 服务器与 H5 地址：运行时写入的地址优先，否则为当前环境 WEB_SERVER + 默认后缀
     */
    public class WebUrl {
        private final Map<URLType, String> urls = new ConcurrentHashMap<>();

        public String getHost(ReqServer server) {
            return SyGlobalUtils.instance().getDebugConfig().getConfig().getHosts().get(server.name());
        }

        public String get(URLType type) {
            String url = urls.get(type);
            if (!TextUtils.isEmpty(url)) return url;
            // A type with no suffix key, such as VOUCHER, has no default and yields null unless an
            // address is put at runtime.
            String suffix = type.getSuffixKey() == null ? null : BuildConfig.DEFAULT_URL_SUFFIX.get(type.getSuffixKey());
            if (suffix == null) return null;
            // Example: PAY with no runtime address becomes the WEB_SERVER host from the debug
            // config's hosts map plus DEFAULT_URL_SUFFIX["PAY"].
            return getHost(ReqServer.WEB_SERVER) + suffix;
        }

        public void put(URLType type, String url) {
            // An empty or null address removes the entry, which keeps null out of the
            // ConcurrentHashMap and restores the default.
            if (TextUtils.isEmpty(url)) urls.remove(type);
            else urls.put(type, url);
        }

        public String vipWindowUrl() {
            return get(URLType.VIP_WINDOW);
        }
    }
}
