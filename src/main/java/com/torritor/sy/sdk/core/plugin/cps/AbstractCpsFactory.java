/*
 * Base implementation of CpsFactory that subclasses extend to report events for one channel.
 * checkChannelReport asks the ad server whether reporting is allowed, records the answer in the
 * canReport flag and calls the ReportListener. When the server turns on automatic reporting, it
 * also stores the start time and interval in the shared AD_PAY_AGAIN_KEY preferences. reportAd
 * signs each request with an md5 of the salt and a seconds timestamp and posts it to the sdk log
 * service, with getContent supplying package and device details. patchOrder hands missed-order
 * work to a lazily created CpsPatchOrder, and the lifecycle hooks are empty bodies for subclasses
 * to override.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.AbstractExpendsFactory;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public abstract class AbstractCpsFactory extends AbstractExpendsFactory implements CpsFactory {

    public static final String AD_PATCH_CPS_INTERVAL_TIME = "ad_patch_cps_interval_time";
    public static final String AD_PATCH_ORDER_LIST = "ad_patch_order_list";//补单时上报的订单列表
    public static final String AD_NOW_MILLS = "ad_now_mills";//开启自动上报时记录的当前时间
    public static final String AD_PAY_AGAIN_KEY = "ad_pay_again_key";//自动上报相关数据所在的 SharedPreferences 名称
    public static final String AD_AUTO_REPORT = "ad_auto_report";//是否自动上报
    public static final String AD_AUTO_ADSERVER_TIME = "ad_auto_adserver_time";//自动上报的间隔时间

    public static final String CHANNEL_PACK_TIME = "WX_SY_CHANNEL_PACK_TIME";
    public static final String PACK_TIME = "PACK_TIME";

    public static final String CPS_ORDER_INFO = "cps_order_info";//cps扩展要缓存的订单信息
    private static final String SALT = "REPLACE_WITH_SALT";//盐值

    /**
     * Written by the checkChannelReport callbacks and read through isCanReport. It is volatile so
     * a value set on a callback thread is seen by other threads. It starts false, so nothing
     * counts as approved before the first check answers.
     */
    private volatile boolean canReport = false;
    /**
     * Created on the first patchOrder call and reused afterwards.
     */
    private CpsPatchOrder cpsPatchOrder;

    @Override
    public String tag() {
        // For a subclass named FooCps this yields "sy-cps-FooCps", so each subclass gets its own
        // log tag and preferences file.
        return "sy-cps-" + getClass().getSimpleName();
    }

    protected SharedPreferences sp() {
        // Per-subclass preferences. The auto-report values written by checkChannelReport live in
        // the separate AD_PAY_AGAIN_KEY file instead.
        return activity().sp(tag());
    }

    protected boolean isCanReport() {
        return canReport;
    }

    @Override
    public void checkChannelReport(int mediaSource,
                                   CheckReport.ReportType type,
                                   BigDecimal price,
                                   String extraId,
                                   ReportListener listener) {
        String appKey = SyGlobalUtils.syUtil().appKey();
        String channelId = Utils.notNull(SyGlobalUtils.syUtil().channelId(), "null");
        String imei = Utils.notNull(SyGlobalUtils.syUtil().imei(), "null");
        String oaid = Utils.notNull(SyGlobalUtils.syUtil().oaid(), "null");
        Integer userId = SyGlobalUtils.syUtil().config().getUserId();
        // A null user id becomes empty text and is sent empty, while 42 becomes "mh_42".
        String userIdText = userId != null ? String.valueOf(userId) : "";
        String reportUserId = userIdText.length() > 0 ? "mh_" + userIdText : "";
        // A null price is sent as zero. This price is also the one placed in both fallback answers
        // below.
        BigDecimal reportPrice = Utils.notNull(price,BigDecimal.ZERO);
        String extraIdText = Utils.notNull(extraId, "null");
        // A null or empty extra id is sent as "null" and empty text unchanged. Only a real id gets
        // the prefix, e.g. "r9" becomes "mh_r9".
        String reportExtraId = !extraIdText.equals("null") && extraIdText.length() > 0 ? "mh_" + extraIdText : extraIdText;
        SyGlobalUtils.syUtil().ad().sdkReportCheck(mediaSource, appKey, type.getValue(), channelId, imei, oaid, reportUserId,reportPrice, reportExtraId)
                .enqueue(new EntityCallback<AdResp<AdReportCheckMessage>>() {
                    @Override
                    public void onResponse(AdResp<AdReportCheckMessage> data) throws Exception {
                        AdReportCheckMessage adReportCheckMessage = new AdReportCheckMessage();
                        try {
                            Log.i("sy-sdkReport", String.format("onResponse(%s): %s", type.name(), utilFactory.gson().toJson(data)));

                            // Only a canReport of exactly 1 allows reporting. The flag is set
                            // before the listener runs, so a subclass reading isCanReport inside
                            // the listener sees the new value.
                            canReport = data.getData().getCanReport() == 1;

                            adReportCheckMessage.setCanReport(data.getData().getCanReport());
                            adReportCheckMessage.setPrice(data.getData().getPrice());

                            Boolean autoReport = data.getData().getAutoReport();
                            Integer autoReportTime = data.getData().getAutoReportTime();
                            adReportCheckMessage.setAutoReport(autoReport);
                            adReportCheckMessage.setAutoReportTime(autoReportTime);

                            // On a refusal the listener is not called at all.
                            if(canReport){
                                listener.report(adReportCheckMessage);
                            }else{
                                Log.i("sy-sdkReport", "canReport is false");
                            }

                            ////////////////////补单问题/////////////////////////////////////
                            try {
                                // This runs whether or not reporting was allowed. A false
                                // autoReport leaves values from an earlier check in place. A null
                                // autoReport or autoReportTime throws on unboxing and is caught
                                // below, so nothing is stored and the listener call already made
                                // stands.
                                if(autoReport){
                                    Long now = TimeUtils.getNowMills();
                                    SharedPreferences sp = AbstractCpsFactory.this.activity().sp(AD_PAY_AGAIN_KEY);
                                    sp.edit().putLong(AD_NOW_MILLS, now).apply();
                                    sp.edit().putBoolean(AD_AUTO_REPORT,true).apply();
                                    sp.edit().putInt(AD_AUTO_ADSERVER_TIME,autoReportTime).apply();
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Reached when the response data is missing or cannot be read. The
                            // listener is then told to report with the requested price, no auto
                            // report and a 3600 interval, and canReport is not changed here.
                            Log.e("sy-sdkReport", "sdkReport异常");
                            adReportCheckMessage.setCanReport(1);
                            adReportCheckMessage.setPrice(reportPrice);
                            adReportCheckMessage.setAutoReport(false);
                            adReportCheckMessage.setAutoReportTime(3600);
                            listener.report(adReportCheckMessage);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<AdResp<AdReportCheckMessage>> call, Throwable throwable) {
                        // Failure gives the listener the same default as the exception path but
                        // also sets canReport to true. It posts the work through MAIN_HANDLER,
                        // whereas onResponse calls the listener directly.
                        super.onFailure(call, throwable);
                        Log.w(tag(), "媒体上报 false");
                        MAIN_HANDLER.post(() -> {
                            AdReportCheckMessage adReportCheckMessage = new AdReportCheckMessage();
                            adReportCheckMessage.setCanReport(1)
                                    .setPrice(reportPrice)
                                    .setAutoReportTime(3600)
                                    .setAutoReport(false);
                            canReport = true;
                            listener.report(adReportCheckMessage);
                        });

                    }
                });
    }

    @Override
    public void patchOrder() {
        Log.w("sy-cps-patchOrder", "patchOrder: start 1");
        // Each later call reuses the same instance and calls startPatch on it again.
        if(cpsPatchOrder == null){
            cpsPatchOrder = new CpsPatchOrder(this,this.utilFactory);
        }
        Log.w("sy-cps-patchOrder", "patchOrder: start 2");
        cpsPatchOrder.startPatch();
    }

    /**
     * 上报广告日志
     */
    public void reportAd(Integer type, String roleId){
        // The subclass must carry the Cps annotation, whose sdkLogChannelType becomes the channel
        // type. Without it, getAnnotation returns null and this line throws.
        Cps anno = this.getClass().getAnnotation(Cps.class);
        reportAd(type,anno.sdkLogChannelType(),roleId,getContent(),null);
    }

    /**
     * 转向上报 SDkLog
     */
    public void reportPatchOrder2SdkLog(Integer type, String roleId){
        Cps anno = this.getClass().getAnnotation(Cps.class);
        // getContent builds a new map on each call, so the autoReport entry added here does not
        // reach other reports.
        Map<String, String> content = getContent();
        content.put("autoReport","1");//是否是自动上报，已经到这里说明已经得到上报许可了
        Log.w("sy-cps-pOrder2SdkLog", GsonUtils.toJson(content));
        reportAd(type,anno.sdkLogChannelType(),roleId, content,null);
    }

    /**
     * 广告日志上报
     */
    @Override
    public void reportAd(Integer type, Integer channelType, String data, Map<String, String> content, SdkLog sdkLog) {
        //签名：md5(盐值 + 秒级时间戳)
        final long time = System.currentTimeMillis()/1000;
        // time is in whole seconds (for example, 12345678 ms gives 12345), and the same seconds
        // value is sent alongside the signed key.
        String ywKey = Utils.md5(SALT + time);
        String channel = Utils.notNull(SyGlobalUtils.syUtil().channelId(), "");//渠道号
        String imei = "null";//设备号
        String oaid = "null";//oaid
        //隐私协议同意后，才能上传设备号和 OAID
        if(SyGlobalUtils.syUtil().config().isPrivateAgree()){
            imei = Utils.notNull(SyGlobalUtils.syUtil().imei(), "");
            oaid = Utils.notNull(SyGlobalUtils.syUtil().oaid(), "");
        }
        String accessToken = SyGlobalUtils.syUtil().localUUID();//本地UUID
        Integer userId = SyGlobalUtils.syUtil().config().getUserId();
        // Missing values are replaced before sending: a null user id becomes 0, a null channel
        // empty text, null content an empty map and null data the text "null".
        Integer reportUserId = Utils.notNull(userId, 0);
        Map<String, String> reportContent = Utils.notNull(content, new HashMap<>());
        String contentJson = SyGlobalUtils.syUtil().toJson(reportContent);
        Log.d(tag(), "channelId: " + channel);
        Log.d(tag(), "imei: " + imei);
        Log.d(tag(), "oaid: " + oaid);
        Log.d(tag(), "content: " + contentJson);
        SyGlobalUtils.syUtil().mhLog().sdkLog(type, channelType, time, imei, oaid, channel, reportUserId, Utils.notNull(data, "null"), contentJson, accessToken, ywKey)
                .enqueue(new EntityCallback<AdResp<String>>() {
                    @Override
                    public void onResponse(AdResp<String> data) throws Exception {
                        Log.d(tag(), String.format("(.../sdk/log\t(channel/type)%d/%d）广告接口上报成功", channelType, type));
                        //激活上报成功后记录激活状态
                        if(sdkLog != null && sdkLog.active()){
                            // Only an SdkLog whose active() is true marks activation, and only
                            // after a successful send. This Cps is the class in the plugin
                            // package, not the imported annotation of the same name.
                            com.torritor.sy.sdk.core.plugin.Cps.setActive(utilFactory,true);
                        }

                    }

                    @Override
                    public void onFailure(Call<AdResp<String>> call, Throwable throwable) {
                        // A failed send is only logged; it is neither retried nor stored here.
                        super.onFailure(call, throwable);
                        Log.d(tag(), String.format("(.../sdk/log\t(channel/type)%d/%d）广告接口上失败", channelType, type));
                    }
                });
    }

    @Override
    public Map<String, String> getContent(int type, CpsLoginSuccess cpsLoginSuccess, CpsRegisterSuccess cpsRegisterSuccess,
                                          CpsPaySuccessInfo cpsPaySuccessInfo, Report report, RoleMessage roleMessage) {
        // Ignores every argument and returns the default map, so a subclass that needs
        // event-specific data overrides this method.
        return getContent();
    }

    /**
     * 默认的数据上报
     */
    protected Map<String, String> getContent() {
        String name = base().appName();//游戏名称app_name
        String packageName = application().getPackageName();//包名
        String appKey = base().appKey();//appKey
        //打包时间
        String packTime = activity().getMetaData(PACK_TIME, "");
        // packTime comes from the PACK_TIME meta-data entry and is empty text when that entry is
        // absent.
        Log.i("sy-cps-pack-time",packTime);
        Map<String, String> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("gameName", name);
        map.put("yw_appkey", appKey);
        map.put("pack_Time", packTime);
        map.put("SY_SDK_VERSION", base().getSdkVersion());
        map.put("DEVICE_TYPE", "Android");
        map.put("BOARD", Build.BOARD);
        map.put("BRAND", Build.BRAND);
        map.put("DEVICE", Build.DEVICE);
        map.put("HARDWARE", Build.HARDWARE);
        map.put("PRODUCT", Build.PRODUCT);
        map.put("MODEL", Build.MODEL);
        map.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        map.put("RELEASE", Build.VERSION.RELEASE);
        // Each call stamps the time this map is built.
        map.put("report_time", Utils.date().format());
        map.put("appkey_version_code", utilFactory.base().appKeyVersion());
        return map;
    }

    /**
     * The hooks below have empty bodies, so a subclass overrides only the events its channel
     * reports.
     */
    @Override
    public void exit() {
    }

    @Override
    public void logoutEvent() {
    }

    @Override
    public void init(Activity context) {
    }

    @Override
    public void initApplication(Application context) {
    }

    @Override
    public void payOrders(CpsPayOrdersInfo cpsPayOrdersInfo) {

    }

    @Override
    public void loginSuccess(CpsLoginSuccess cpsLoginSuccessInfo) {
    }

    @Override
    public void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo orderInfo) {

    }

    @Override
    public boolean oaidIntercept(OaidIntercept intercept) {
        // Never blocks the oaid and never calls the callback.
        return false;
    }

    /**
     * Receives the server's decision. checkChannelReport calls it when reporting is allowed or
     * when the check fails, and never on a refusal.
     */
    public interface ReportListener{
        void report(AdReportCheckMessage adReportCheckMessage);
    }

}
