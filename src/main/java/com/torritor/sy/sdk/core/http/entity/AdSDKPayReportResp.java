/*
 * Patch-order response from the ad server: an interval, an auto-report flag and the list of orders
 * to report again.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.util.List;

/**
 * 需要补报的订单：interval 补报间隔（秒），autoReport 是否自动补报
 */
public class AdSDKPayReportResp {
    private Integer interval;
    private Boolean autoReport;
    private List<BaseOrderInfo> list;

    public Integer getInterval() {
        return interval;
    }

    public Boolean getAutoReport() {
        return autoReport;
    }

    public List<BaseOrderInfo> getList() {
        return list;
    }

    /**
     * Its field names are in snake_case and carry no SerializedName, so they match the JSON keys
     * directly.
     */
    public static class BaseOrderInfo {
        private String order_sn;
        /**
         * An int in fen, unlike the yuan BigDecimal used for PayInfo; 600 fen equals 6 yuan.
         */
        private int money;//分
        private String goods_id;
        private String goods_name;

        public String getOrder_sn() {
            return order_sn;
        }

        public int getMoney() {
            return money;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public String getGoods_name() {
            return goods_name;
        }
    }
}
