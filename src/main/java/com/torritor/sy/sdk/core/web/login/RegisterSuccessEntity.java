/*
 * Read-only holder for the new account's user id, name and password from the registration-success
 * message.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 登录页 registScreenShotingFunction（注册成功）的数据
 */
public class RegisterSuccessEntity {
    private Integer userId;
    private String userName;
    private String password;

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
