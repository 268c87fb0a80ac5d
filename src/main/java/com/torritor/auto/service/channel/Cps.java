package com.torritor.auto.service.channel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记CPS渠道插件（注册于 META-INF/services/com.torritor.sy.sdk.core.plugin.CpsFactory）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Cps {
    /**
     * 上报检查所需的渠道
     */
    int checkReportChannel();

    /**
     * 打log所需的渠道
     */
    int sdkLogChannelType();
}
