/*
 * Runtime annotation read by SyWeb's proxy; its value becomes the handlerName of every message the
 * method sends.
 */
package com.torritor.lib.jsbridge.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接口方法：调用时把 (value, 参数JSON) 发送给 H5 页面。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyCallHandler {
    String value();
}
