/*
 * Result of the ad-report check: whether to report, an optional replacement price, and auto-report
 * settings. Each setter returns this for chaining.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.math.BigDecimal;

/**
 * 渠道上报检查结果：canReport 0不上报 1上报；price 大于0时替换上报金额（元）
 */
public class AdReportCheckMessage {
    /**
     * Integer rather than int, so an absent field stays null instead of 0, and callers must handle
     * null; the Boolean and second Integer field behave the same way.
     */
    private Integer canReport;
    private BigDecimal price;
    private Boolean autoReport;
    private Integer autoReportTime;

    public Integer getCanReport() {
        return canReport;
    }

    public AdReportCheckMessage setCanReport(Integer canReport) {
        this.canReport = canReport;
        return this;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public AdReportCheckMessage setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    public Boolean getAutoReport() {
        return autoReport;
    }

    public AdReportCheckMessage setAutoReport(Boolean autoReport) {
        this.autoReport = autoReport;
        return this;
    }

    public Integer getAutoReportTime() {
        return autoReportTime;
    }

    public AdReportCheckMessage setAutoReportTime(Integer autoReportTime) {
        this.autoReportTime = autoReportTime;
        return this;
    }
}
