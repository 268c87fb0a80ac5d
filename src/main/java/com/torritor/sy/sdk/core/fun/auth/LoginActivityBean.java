/*
 * Serializable bundle of login-screen parameters and results. The setters for silent login,
 * message and user info each return this, so a bean can be built or finished with chained calls.
 */
package com.torritor.sy.sdk.core.fun.auth;

import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.io.Serializable;

/**
 * 登录界面的参数与结果：登录方式，以及结束时的提示和用户信息
 */
public class LoginActivityBean implements Serializable {

    public enum LoginMode {
        /** 在登录页中登录 */
        CONTAINER_LOGIN,
        /** 不显示登录页，直接调用三方（应用市场）登录 */
        NO_CONTAINER_LOGIN
    }

    private boolean boxOneKeyLogin;
    private boolean silentLogin;
    /**
     * Starts as CONTAINER_LOGIN, so the login page is shown unless another mode is applied.
     */
    private LoginMode loginMode = LoginMode.CONTAINER_LOGIN;
    /**
     * Typed as Serializable so the bean as a whole stays serializable when it is passed along.
     */
    private Serializable requestBean;
    private String message;
    private SyUserInfo syUserInfo;

    public boolean getBoxOneKeyLogin() {
        return boxOneKeyLogin;
    }

    public boolean isSilentLogin() {
        return silentLogin;
    }

    /**
     * Returns this, allowing chains such as setSilentLogin(true).setMessage(text).
     */
    public LoginActivityBean setSilentLogin(boolean silentLogin) {
        this.silentLogin = silentLogin;
        return this;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    public Serializable getRequestBean() {
        return requestBean;
    }

    public String getMessage() {
        return message;
    }

    public LoginActivityBean setMessage(String message) {
        this.message = message;
        return this;
    }

    public SyUserInfo getSyUserInfo() {
        return syUserInfo;
    }

    public LoginActivityBean setSyUserInfo(SyUserInfo syUserInfo) {
        this.syUserInfo = syUserInfo;
        return this;
    }
}
