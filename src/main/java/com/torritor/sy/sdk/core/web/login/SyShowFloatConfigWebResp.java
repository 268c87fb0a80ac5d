package com.torritor.sy.sdk.core.web.login;

/**
 * 登录页 registShowFloatFunction 的数据：isShowFloat 为 0 时隐藏悬浮球
 */
public class SyShowFloatConfigWebResp {
    private Integer isShowFloat;

    public Integer getIsShowFloat() {
        return isShowFloat;
    }
}
