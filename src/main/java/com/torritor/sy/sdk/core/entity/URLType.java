/*
 * Read by ConfigFactory.WebUrl.get. A constant's name and its key can differ, as with
 * FLOAT_BALL_FUN_URL.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * H5 页面地址类型，suffixKey 为 BuildConfig.DEFAULT_URL_SUFFIX 中的键（没有则只能运行时写入）
 */
public enum URLType {
    LOGIN("LOGIN"),
    SILENT_LOGIN("SILENT_LOGIN"),
    /**
     * With a null key, WebUrl.get returns null until an address is put at runtime.
     */
    BOX_ONE_KEY_LOGIN(null),
    PAY("PAY"),
    VIP_WINDOW("VIP_WINDOW"),
    FLOAT_BALL_FUN_URL("FLOAT_BALL_FUN"),
    ANTI_ADDICTION("ANTI_ADDICTION"),
    GIFT("GIFT"),
    VOUCHER(null),
    ACTIVE_LINK_SUMMARY(null),
    ACTIVE_LINK_FLASH(null);

    private final String suffixKey;

    URLType(String suffixKey) {
        this.suffixKey = suffixKey;
    }

    public String getSuffixKey() {
        return suffixKey;
    }
}
