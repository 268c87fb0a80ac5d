/*
 * Four login outcomes reported through LoginCallback, with no-network kept separate from failure.
 */
package com.torritor.sy.sdk.core.fun.auth;

/**
 * 登录结果
 */
public enum Result {
    SUCCESS, CANCEL, FAILURE, NOT_NETWORK
}
