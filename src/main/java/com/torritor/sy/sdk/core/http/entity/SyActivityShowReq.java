package com.torritor.sy.sdk.core.http.entity;

/**
 * SyApi 的请求/返回实体（本项目的功能没有读写它的字段）
 */
public class SyActivityShowReq {
}
