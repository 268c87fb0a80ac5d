/*
 * Web payment screen. pay stores the callback statically and opens the PAY URL in the third-party
 * container with the PayInfo. loadBefore reads that PayInfo back from the arguments before the
 * page loads, and getOrdersInfo hands it to the page. When the page reports success, the order is
 * checked with the server and reported to CPS only if confirmed paid; a fail report or a failed
 * query gives FAILURE. If nothing was reported when the fragment is destroyed, the game gets
 * CANCEL.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.fun.pay.PayCallback;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.api.SyApi;
import com.torritor.sy.sdk.core.http.entity.OrderResultMessage;
import com.torritor.sy.sdk.core.http.entity.SyOrderCheckReq;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import retrofit2.Call;

/**
 * 支付界面：PAY 页面取订单信息并支付；页面报告结果后向服务器核对订单，已支付的订单上报 CPS
 */
public class PayFragment extends WebFragment {
    public static final String TAG = "sy-pay";

    /**
     * Static, so a second pay replaces the callback of any payment screen still open.
     */
    private static PayCallback payCallback;

    private PayInfo payInfo;
    /**
     * Set by every result call; onDestroy uses it to send CANCEL only when nothing was reported.
     */
    private boolean reported;

    public static void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
        payCallback = callback;
        LoadConfig config = new LoadConfig(SyGlobalUtils.config().webUrl().get(URLType.PAY));
        ThirdApplicationContainerActivity.start(activity, config, PayFragment.class, payInfo);
    }

    @Override
    protected String webUrl() {
        return SyGlobalUtils.config().webUrl().get(URLType.PAY);
    }

    @Override
    protected void loadBefore(SDKWebView webView, CallApi callApi) {
        // Must run before the page loads, since getOrdersInfo returns null until it does.
        payInfo = ActUtil.getSerializable(PayInfo.class, getArguments());
    }

    /**
     * 页面取订单信息
     */
    @SyHandler("getOrdersInfo")
    public PayInfo getOrdersInfo() {
        return payInfo;
    }

    /**
     * 页面报告支付完成：向服务器核对订单
     */
    @SyHandler("registFunSuccessReportFunction")
    public void paySuccessReport() {
        SyOrderCheckReq req = new SyOrderCheckReq(SyGlobalUtils.syUtil().appKey(), payInfo.getOrderId(), SyGlobalUtils.config().getUserId());
        SyGlobalUtils.syUtil().create(ReqServer.SY_SERVER, SyApi.class).checkOrder(req).enqueue(new EntityCallback<SyResp<OrderResultMessage>>() {
            @Override
            public void onResponse(SyResp<OrderResultMessage> resp) {
                OrderResultMessage order = resp.getContent();
                // Paid means ret 1, non-null content and status 1; Integer.valueOf(1).equals
                // avoids unboxing a null status. Any other reply, such as ret 1 with status 0, is
                // reported as unpaid.
                if (resp.getRet() == 1 && order != null && Integer.valueOf(1).equals(order.getStatus())) {
                    Cps.singleInstance().paySuccess(new CpsPaySuccessInfo(payInfo));
                    result(PayCallback.SUCCESS, "支付成功");
                } else {
                    result(PayCallback.FAILURE, "订单未支付");
                }
            }

            @Override
            public void onFailure(Call<SyResp<OrderResultMessage>> call, Throwable t) {
                // A failed call still gives the game a FAILURE result.
                super.onFailure(call, t);
                result(PayCallback.FAILURE, "订单查询失败");
            }
        });
    }

    /**
     * 页面报告支付失败
     */
    @SyHandler("registFunFailFunction")
    public void payFail(String message) {
        result(PayCallback.FAILURE, TextUtils.isEmpty(message) ? "支付失败" : message);
    }

    private void result(int code, String message) {
        // Every call reaches the callback; the flag only keeps onDestroy from adding CANCEL
        // afterwards.
        reported = true;
        Log.d(TAG, String.format("pay result: %d %s", code, message));
        if (payCallback != null) payCallback.result(code, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers leaving the screen before the page reported any outcome.
        if (!reported) result(PayCallback.CANCEL, "支付取消");
    }

    /**
     * 原生调用支付页面
     */
    public interface PayCallApi {

        /**
         * 让页面核对当前订单状态
         */
        @SyCallHandler("checkOrderState")
        void checkOrderState();
    }
}
