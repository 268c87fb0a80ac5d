package com.torritor.sy.sdk.core.plugin.cps;

/**
 * 下单上报信息
 */
public class CpsPayOrdersInfo {
}
