/*
 * Re-sends payment reports that an ad server says are still owed to the CPS channel, one order at
 * a time. A task repeating every second first queries the server for such orders, appends them to
 * a Gson JSON list kept in SharedPreferences and logs the outcome back. It then hands the oldest
 * stored order to patchOrder2Cps and removes it. Each step is throttled by an interval in seconds
 * from the preference store, whose CPS interval and auto-report switch come from the server's
 * reply. Both steps change the stored list under this object's monitor.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.http.entity.CpsLogResp;
import com.torritor.sy.sdk.core.plugin.CpsFactory;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class CpsPatchOrder {
    public static final String TAG = "sy-cps-PayAgain";
    //ad服务器接口默认请求间隔 秒
    private final static int adPatch2AdServerDefaultTime = 600;
    //默认向CPS补报的最小间隔 秒
    private final static int adPatch2CpsDefaultTime = 3600;
    /**
     * Seconds of the last server query; zero lets the first query through, and it is set before
     * sending, so a failed query also waits a full interval.
     */
    private long lastReqAdTime;
    //ad接口请求的间隔时间 单位秒
    private Integer adAutoReport2AdServerTime = 0;
    //补报间隔时间，单位秒
    private Integer adPatch2CPSIntervalTime = 0;
    private final CpsFactory cpsFactory;
    private UtilFactory utilFactory;
    private SharedPreferences sp;
    private ScheduledExecutorService scheduled;
    private ScheduledFuture<?> patchFuture;
    //上次接口补报时间
    private long last2CpsTime;
    /**
     * Copy of the ad_auto_report preference, which counts as true until a server reply stores a
     * value.
     */
    private boolean isAutoReport;
    /**
     * Refreshed on each query that passes the throttle; appkey also labels the patch-log calls in
     * both callbacks.
     */
    private Integer userId;
    private String channel;
    private String appkey;

    public CpsPatchOrder(CpsFactory cpsFactory, UtilFactory utilFactory) {
        this.cpsFactory = cpsFactory;
        this.utilFactory = utilFactory;
        // This store holds all persisted state: the pending orders, the switch and both intervals.
        sp = SyGlobalUtils.syUtil().activity().sp("ad_pay_again_key");
        Log.w(TAG, "CpsPayAgain: isAutoReport-->" + isAutoReport);
        if (scheduled == null) {
            scheduled = SyGlobalUtils.syUtil().async().getScheduled();
        }
    }

    /**
     * Login and switch checks come before the throttle and leave lastReqAdTime untouched, so a
     * query can go out right after login.
     */
    private void reqAdPatchOrder() {
        if (!utilFactory.config().isLogin()) {
            Log.e(TAG, "cpsPatchOrder: 未登录");
            return;
        }
        isAutoReport = sp.getBoolean("ad_auto_report", true);
        if (!isAutoReport) {
            return;
        }
        long now = TimeUtils.getNowMills() / 1000;
        adAutoReport2AdServerTime = sp.getInt("ad_auto_adserver_time", adPatch2AdServerDefaultTime);
        Log.i(TAG, "reqAdPatchOrder: adAutoReport2AdServerTime-->" + adAutoReport2AdServerTime);
        //判断距上次AD后台补报接口请求是否已到间隔
        if (now - lastReqAdTime < adAutoReport2AdServerTime) {
            Log.w(TAG, "ad接口请求间隔时间为\n" + (now - lastReqAdTime) + "秒，未到间隔，不予放行");
            return;
        }
        Log.i(TAG, "查询ad后台中需要补报的订单");
        lastReqAdTime = now;
        userId = SyGlobalUtils.config().getUserId();
        channel = SyGlobalUtils.syUtil().base().channelId();
        appkey = SyGlobalUtils.syUtil().appKey();
        Log.w(TAG, "reqAdPatchOrder: uid->" + userId + "--channel->" + channel + "->" + appkey);
        utilFactory.http().adPatch().patchOrderList(String.valueOf(userId), channel, appkey).enqueue(new EntityCallback<AdResp<AdSDKPayReportResp>>() {
            @Override
            public void onResponse(AdResp<AdSDKPayReportResp> entity) throws Exception {
                StringBuffer stringBuffer = new StringBuffer();
                Log.i(TAG, "Patch order onResponse: " + GsonUtils.toJson(entity));
                // The reply's interval spaces CPS sends from the next startPatchOrder2CPS run; the
                // switch is only overwritten when the reply carries one.
                Integer interval = entity.getData().getInterval();
                sp.edit().putInt("ad_patch_cps_interval_time", interval).apply();
                List<AdSDKPayReportResp.BaseOrderInfo> serverOrderList = entity.getData().getList();
                if (entity.getData().getAutoReport() != null) {
                    sp.edit().putBoolean("ad_auto_report", entity.getData().getAutoReport()).apply();
                }
                List<AdSDKPayReportResp.BaseOrderInfo> patchOrderListFromSp;
                // New orders go after the stored ones, so the oldest is sent first; result ends
                // each order number with '#', so orders A and B give "A#B#".
                if (serverOrderList.size() > 0) {
                    Log.i(TAG, "newPatchOrderList Size: " + serverOrderList.size());
                    stringBuffer.append("patchSize:" + serverOrderList.size() + ";");
                    String result = "";
                    //存在新的未补订单
                    int size;
                    // startPatchOrder2CPS takes orders off the stored list on the scheduler thread,
                    // so the list is read and written back under the same lock.
                    synchronized (CpsPatchOrder.this) {
                        patchOrderListFromSp = getPatchOrderListFromSp();
                        // An empty stored list is Collections.emptyList(), which cannot be added
                        // to, so in that case the server's list is stored as it is.
                        if (patchOrderListFromSp.size() > 0) {
                            size = patchOrderListFromSp.size();
                            Log.i(TAG, "patchOrderListFromSp Size: " + size);
                            for (AdSDKPayReportResp.BaseOrderInfo order : serverOrderList) {
                                patchOrderListFromSp.add(order);
                                result += order.getOrder_sn() + "#";
                            }
                            updatePatchOrderList2Sp(patchOrderListFromSp);
                        } else {
                            updatePatchOrderList2Sp(serverOrderList);
                            for (AdSDKPayReportResp.BaseOrderInfo orderInfo : serverOrderList) {
                                result += orderInfo.getOrder_sn() + "#";
                            }
                        }
                    }
                    stringBuffer.append("patchOrder:" + result);
                } else {
//                    没有新的补单请求也上报接口
                    stringBuffer.append("patchSize:0;");
                    stringBuffer.append("patchOrder:null");
                }
                // Sent after every reply, including one without orders.
                SyGlobalUtils.syUtil().http().cpsLog().patchLog(appkey, stringBuffer.toString(), "success").enqueue(new EntityCallback<CpsLogResp>() {
                    @Override
                    public void onResponse(CpsLogResp entity) {
                        Log.d(TAG, "patch log code:" + entity.getCode() + " message:" + entity.getMessage());
                    }

                    @Override
                    public void onFailure(Call<CpsLogResp> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "patch log failure: " + t);
                    }
                });
            }

            @Override
            public void onFailure(Call<AdResp<AdSDKPayReportResp>> call, Throwable t) {
                super.onFailure(call, t);
                Log.e(TAG, "cpsPatchOrder onFailure: " + t);
                // Failures are logged back too, with the throwable's message as status.
                SyGlobalUtils.syUtil().http().cpsLog().patchLog(appkey, "patchOrderFailure", t.getMessage()).enqueue(new EntityCallback<CpsLogResp>() {
                    @Override
                    public void onResponse(CpsLogResp entity) {
                        Log.d(TAG, "patch log code:" + entity.getCode() + " message:" + entity.getMessage());
                    }

                    @Override
                    public void onFailure(Call<CpsLogResp> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "patch log failure: " + t);
                    }
                });
            }
        });

    }

    /**
     * Replaces the whole stored list; apply() updates the in-memory preferences at once, so the
     * next read sees the new list.
     */
    private void updatePatchOrderList2Sp(List<AdSDKPayReportResp.BaseOrderInfo> list) {
        Log.i(TAG, "updatePatchOrderList2Sp: 更新Sp中存储的OrderList");
        Gson gson = new Gson();
        String s = gson.toJson(list);
        sp.edit().putString("ad_patch_order_list", s).apply();
    }

    /**
     * Empty immutable list when nothing is stored or the JSON fails to parse; otherwise a new list
     * from Gson that callers may change and write back.
     */
    private List<AdSDKPayReportResp.BaseOrderInfo> getPatchOrderListFromSp() {
        String string = sp.getString("ad_patch_order_list", "");
        if (TextUtils.isEmpty(string)) {
            return Collections.emptyList();
        }
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AdSDKPayReportResp.BaseOrderInfo>>() {
            }.getType();
            return gson.fromJson(string, type);
        } catch (Throwable e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    //补报订单入口 非登录 请确认是否需要登录后，在启动补报
    public synchronized void startPatchOrder2CPS() {
        // An empty list returns before the throttle, so last2CpsTime only moves when an order is
        // sent.
        if (getPatchOrderListFromSp().size() < 1) {
            return;
        }
        adPatch2CPSIntervalTime = sp.getInt("ad_patch_cps_interval_time", adPatch2CpsDefaultTime);
        AdSDKPayReportResp.BaseOrderInfo orderInfo;
        long now = TimeUtils.getNowMills() / 1000;
        // One order per interval, default 3600 s: three stored orders go out over two hours, the
        // last 7200 s after the first.
        if (now - last2CpsTime < adPatch2CPSIntervalTime) {
            Log.e(TAG, "Cps补报间隔时间为" + (now - last2CpsTime) + "秒 \n间隔未到，不预放行");
            return;
        }
        last2CpsTime = now;
        Log.w(TAG, "startPatchOrder2CPS");
        List<AdSDKPayReportResp.BaseOrderInfo> patchOrderListFromSp = getPatchOrderListFromSp();
        if (patchOrderListFromSp.size() > 0) {
            orderInfo = patchOrderListFromSp.get(0);
            cpsFactory.patchOrder2Cps(orderInfo);
            patchOrderListFromSp.remove(0);
//            删除一条订单数据后，再更新sp库
        }
        updatePatchOrderList2Sp(patchOrderListFromSp);
        Log.i(TAG, "patch order one time \n 还有->" + patchOrderListFromSp.size() + "->条订单待补报");
    }

    /**
     * Wipes every key in this store, so pending orders, the switch and both intervals return to
     * their defaults.
     */
    private void clearAdPatchSP() {
        sp.edit().clear().apply();
    }

    /**
     * Schedules the task only when none exists or the last one is done. A scheduleAtFixedRate task
     * is done after cancellation or once a run throws, since that stops all later runs. The
     * one-second tick only polls, and the throttles decide when work happens.
     */
    public void startPatch() {
        if (scheduled == null) {
            scheduled = utilFactory.async().getScheduled();
        }
        if (patchFuture == null || patchFuture.isDone()) {
            Log.d(TAG, "startReport: 创建patchFuture");
            patchFuture = scheduled.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    //集合CPS订单 -> 补报->AD
                    reqAdPatchOrder();
                    //list订单 -> 补报->CPS
                    startPatchOrder2CPS();
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

}
