/*
 * Runtime annotation on a method naming the money unit it expects: fen or yuan.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 渠道要求的金额单位，未标注时为分
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MoneyType {
    Type value();

    enum Type {
        RMB_FENG, RMB_YUAN
    }
}
