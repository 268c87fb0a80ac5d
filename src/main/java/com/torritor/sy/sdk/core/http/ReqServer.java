/*
 * Enum of server kinds; each constant's name serves as the lookup key for its host.
 */
package com.torritor.sy.sdk.core.http;

/**
 * 服务器类型，名称即 BuildConfig.HOST_CONFIG 中的键
 */
public enum ReqServer {
    SY_SERVER, WEB_SERVER, AD_SERVER, AD_PATCH_SERVER, LOG_SERVER, MH_LOG_SERVER, SY_IPV6_SERVER
}
