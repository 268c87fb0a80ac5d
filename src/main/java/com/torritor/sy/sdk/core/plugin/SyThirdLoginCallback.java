/*
 * Receives the outcome of a third-party login: a parsed message on success or the cause on
 * failure.
 */
package com.torritor.sy.sdk.core.plugin;

import com.torritor.sy.sdk.core.web.login.SyWebThirdLoginMsg;

/**
 * 三方（应用市场）登录结果
 */
public interface SyThirdLoginCallback {
    void loginSuccess(SyWebThirdLoginMsg body);

    void loginFailure(Throwable throwable);
}
