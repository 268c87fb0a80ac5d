package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * 一张优惠券：按服务器下发的原样保存（字段由服务器与页面约定），再原样交给页面
 */
public class VoucherMessage extends LinkedHashMap<String, JsonElement> {
}
