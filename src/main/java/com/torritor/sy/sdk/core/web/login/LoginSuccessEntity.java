/*
 * Read-only data holder for the login-success message: session and access tokens, user id, name
 * and password, the auto-login choice, VIP state and a set of page URLs. The fields have getters
 * only, with no setters or constructor. Boxed types let each value stay null when the message
 * omits it.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 登录页 registLoginVerifySuccessFunction（登录成功）的数据
 */
public class LoginSuccessEntity {
    private String sessionId;
    private String accessToken;
    private Integer userId;
    private String userName;
    private String password;
    private String antRealUrl;
    private Boolean selectAutoLogin;
    private String voucherUrl;
    private String floatUrl;
    private ActivityLinkBean activityLink;
    private Boolean isVip;
    private String updateGiftUrl;
    private String vipPush;
    private String vipLink;
    private Boolean silentLogin;

    /**
     * Nested read-only pair of summary and flash strings.
     */
    public static class ActivityLinkBean {
        private String summary;
        private String flash;

        public String getSummary() {
            return summary;
        }

        public String getFlash() {
            return flash;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getAntRealUrl() {
        return antRealUrl;
    }

    public Boolean getSelectAutoLogin() {
        return selectAutoLogin;
    }

    public String getVoucherUrl() {
        return voucherUrl;
    }

    public String getFloatUrl() {
        return floatUrl;
    }

    public ActivityLinkBean getActivityLink() {
        return activityLink;
    }

    public Boolean getIsVip() {
        return isVip;
    }

    public String getUpdateGiftUrl() {
        return updateGiftUrl;
    }

    public String getVipPush() {
        return vipPush;
    }

    public String getVipLink() {
        return vipLink;
    }

    public Boolean getSilentLogin() {
        return silentLogin;
    }
}
