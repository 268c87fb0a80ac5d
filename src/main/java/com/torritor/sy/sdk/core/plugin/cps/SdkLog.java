/*
 * Runtime annotation on a method that asks for an sdk log report after the call. A value of -1
 * means the type is taken from the reportType pairs, matched by Report argument.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.entity.Report;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 调用后上报 sdk log；value 为 -1 时按 Report 参数从 reportType 中取类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SdkLog {
    int value() default -1;

    /**
     * 激活上报：放行后初始化完成，上报成功后记录激活状态
     */
    boolean active() default false;

    ReportType[] reportType() default {};

    /**
     * Pairs one Report value with its numeric log type.
     */
    @interface ReportType {
        Report report();

        int type();
    }
}
