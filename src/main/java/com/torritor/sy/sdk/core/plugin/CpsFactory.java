/*
 * Contract for a reporting plug-in that receives SDK lifecycle events (activation, registration,
 * login, order placement, payment success, exit and logout) and forwards them through reportAd.
 * Before reporting, checkChannelReport asks the server whether reporting is allowed and passes the
 * answer to a ReportListener, while getContent supplies the key-value payload. Missed orders go
 * through patchOrder and patchOrder2Cps. Polling, legacy-order checks and cpsCheckReportPay have
 * empty default bodies, so an implementation overrides them only when it uses them.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;

import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPayOrdersInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;

import java.math.BigDecimal;
import java.util.Map;

public interface CpsFactory extends SdkExpendFactory, DataReport {

    /**
     * Names the implementation. AbstractCpsFactory uses this name both as its log tag and as its
     * SharedPreferences file name.
     */
    String tag();

    /**
     * 某些渠道屏蔽oaid
     * @return true 拦截 false不拦截
     */
    boolean oaidIntercept(OaidIntercept intercept);

    /**
     * 漏单补单
     */
    void patchOrder();

    /**
     * 漏单补单上报
     */
    void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo orderInfo);

    /**
     * Callback passed to oaidIntercept, which returns true when the implementation blocks the oaid
     * and false otherwise. AbstractCpsFactory returns false and never calls it.
     */
    interface OaidIntercept{
         void invokeOiad(String key);
    }

    /**
     * 获取数据
     */
    Map<String, String> getContent(
            int type,
            CpsLoginSuccess cpsLoginSuccess,
            CpsRegisterSuccess cpsRegisterSuccess,
            CpsPaySuccessInfo cpsPaySuccessInfo,
            Report report,
            RoleMessage roleMessage);

    /**
     * 检测是否可以上报
     */
    void checkChannelReport(int mediaSource,
                            CheckReport.ReportType type,
                            BigDecimal price,
                            String extraId,
                            AbstractCpsFactory.ReportListener listener);

    /**
     * 激活回调
     */
    void active(Activity context);

    /**
     * 下单上报
     */
    void payOrders(CpsPayOrdersInfo cpsPayOrdersInfo);

    /**
     * 登录成功回调
     */
    void loginSuccess(CpsLoginSuccess cpsLoginSuccessInfo);

    /**
     * 注册成功
     */
    void registerSuccess(CpsRegisterSuccess cpsRegisterSuccessInfo);

    /**
     * 支付成功检测
     */
    default void cpsCheckReportPay(CpsPaySuccessInfo cpsPaySuccessInfo, int mediaSource){}

    /**
     * 支付成功新版本上报
     */
    void paySuccess(CpsPaySuccessInfo cpsPaySuccessInfo);

    /**
     * 退出
     */
    void exit();

    /**
     * 登出事件
     */
    void logoutEvent();

    /**
     * 渠道SDK上报
     */
    void reportAd(Integer action, Integer type, String data, Map<String, String> content, SdkLog sdkLog);

    /**
     * 轮询上报
     */
    default void pollingReport(){}

    /**
     * 遗留订单检测  API接口
     */
    default void checkLegacyOrder(){}

    /***
     * 遗留订单轮询检测
     */
    default void pollingcheckLegacyOrder(){}

}
