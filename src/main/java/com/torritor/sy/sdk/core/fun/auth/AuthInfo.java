/*
 * Immutable holder for the authorization code given to the game after a successful login; the
 * value is fixed when the object is constructed.
 */
package com.torritor.sy.sdk.core.fun.auth;

import java.io.Serializable;

/**
 * 登录成功交给游戏的授权信息：游戏服务器用授权码做二次验证（user/oauth/token）
 */
public class AuthInfo implements Serializable {
    private final String authorizeCode;

    public AuthInfo(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }
}
