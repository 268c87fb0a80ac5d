/*
 * Three outcomes of an app-market login.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场登录状态
 */
public enum LoginResult {
    SUCCESS, CANCEL, FAILURE
}
