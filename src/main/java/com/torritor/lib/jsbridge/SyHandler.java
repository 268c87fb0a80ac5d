/*
 * Runtime annotation read by SyRegister.register, which registers each annotated observer method
 * under its value.
 */
package com.torritor.lib.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记一个可被 H5 页面调用的方法（任意可见性），value 为页面使用的处理器名称。
 * 方法的返回值会回传给页面。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyHandler {
    String value();
}
