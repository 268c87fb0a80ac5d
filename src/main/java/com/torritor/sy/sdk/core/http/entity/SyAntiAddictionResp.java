package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * 防沉迷心跳的返回：按服务器下发的原样保存，只用于日志
 */
public class SyAntiAddictionResp extends LinkedHashMap<String, JsonElement> {
}
