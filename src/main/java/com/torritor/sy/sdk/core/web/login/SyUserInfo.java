/*
 * Serializable mutable holder for the logged-in user's authorization code, access token, id, name
 * and password, so it can travel in Intent extras or Bundles.
 */
package com.torritor.sy.sdk.core.web.login;

import java.io.Serializable;

/**
 * 当前登录的用户
 */
public class SyUserInfo implements Serializable {
    private String authorizeCode;
    private String accessToken;
    /**
     * Boxed so an unset id stays null instead of 0.
     */
    private Integer userId;
    private String userName;
    private String password;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
