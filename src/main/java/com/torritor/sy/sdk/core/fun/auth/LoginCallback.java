/*
 * Callback that receives a login's outcome, its authorization info, a message and whether the
 * username route was used.
 */
package com.torritor.sy.sdk.core.fun.auth;

/**
 * 登录结果回调
 */
public interface LoginCallback {
    void result(Result result, AuthInfo authInfo, String message, boolean isUserNameLogin);
}
