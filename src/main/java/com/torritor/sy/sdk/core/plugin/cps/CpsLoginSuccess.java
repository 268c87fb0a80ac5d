/*
 * Login-success data for CPS reports. Setters fill user id, token, session, IMEI and OAID, and
 * only the user id can be read back.
 */
package com.torritor.sy.sdk.core.plugin.cps;

/**
 * 登录成功上报信息
 */
public class CpsLoginSuccess {
    /**
     * Boxed Integer, so it stays null until setUserId is called.
     */
    private Integer userId;
    private String accessToken;
    private String sessionId;
    private String imei;
    private String oaid;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
