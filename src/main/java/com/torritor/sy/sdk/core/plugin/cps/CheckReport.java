/*
 * Runtime annotation on CPS plugin methods that names the report type to check with the channel
 * first. The numeric code comes from ReportType.getValue.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 上报前先向渠道检查是否放行；DEFAULT(-1) 不检查，等激活检查放行后执行
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckReport {
    ReportType value() default ReportType.DEFAULT;

    enum ReportType {
        /**
         * Codes: DEFAULT -1, REGISTER 2, PAY_MONEY 3, ACTIVE 6.
         */
        DEFAULT(-1), REGISTER(2), PAY_MONEY(3), ACTIVE(6);

        private final int value;

        ReportType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
