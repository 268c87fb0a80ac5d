/*
 * Forwards account, payment and role events to the ByteDance AppLog and GameReportHelper trackers,
 * and keeps a local queue of paid orders for delayed reporting. cpsCheckReportPay queues an order
 * when a server pre-check allows it or fails, writing one comma-separated record per order to the
 * "cps_order_info" preferences, keyed by the time it was queued. pollingReport runs reportPayToCps
 * every 60 seconds, which reports and deletes each queued record. pollingcheckLegacyOrder runs
 * checkLegacyOrder every 30 minutes, which logs the queued order numbers without deleting them.
 * Tracker calls depend on ttInit having set isInit.
 */
package com.torritor.sy.yw.sdk.channel.cps.tt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.MoneyType;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;
import com.torritor.sy.sdk.core.utils.Log.LogUtil;
import com.torritor.sy.sdk.core.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

@Cps(checkReportChannel = 5, sdkLogChannelType = 2)
public class CpsTt extends AbstractCpsFactory {

  public static final String TAG= "sy-cps-头条";
  /**
   * Currency label passed with every purchase event.
   */
  public static final String CURRENCY = "¥";
  /**
   * Scheduler shared by both polling methods, fetched lazily on first use.
   */
  private ScheduledExecutorService scheduled;

  /**
   * Handle for the 60-second queue task; pollingReport uses it to avoid scheduling a second copy.
   */
  private ScheduledFuture<?> reportFuture;
  private ScheduledFuture<?> legacyFuture;
  /**
   * Volatile because the scheduler thread reads it in reportPayToCps while ttInit sets it on
   * another thread.
   */
  private volatile boolean isInit = false;

  @Override
  public void initApplication(Application application) {
    super.initApplication(application);
  }

  @CheckReport(CheckReport.ReportType.ACTIVE)
  @SdkLog(active = true, value = 6)
  @Override
  public void init(Activity activity) {
    super.init(activity);
    ttInit(activity);
  }

  /**
   * Reads the app id and name from manifest metadata and the channel id from the base utility,
   * then starts AppLog; it is called from init, from oaidIntercept and from the queue task, so it
   * can run more than once.
   */
  private void ttInit(Context context) {
    String appId = activity().getMetaData("TT_ID");
    String appName = activity().getMetaData("TT_NAME");
    String channelId = base().channelId();
    InitConfig config = new InitConfig(appId, channelId);
    Log.d(TAG, "Info "+ appId + "\n" + appName +" \njh_channel "+channelId);
    config.setUriConfig(0);
    config.setEnablePlay(true);
    config.setImeiEnable(false);
    config.setMacEnable(false);
    config.setAutoTrackEnabled(true);
    // Only the exact string "true" turns off payload encryption and compression; logging itself is
    // enabled either way.
    String log = utilFactory.activity().getMetaData("TT_LOG", "false");
    if (log.equals("true")) {
      AppLog.setEncryptAndCompress(false);
    }
    config.setLogEnable(true);
    // The conversion helper is bound to the AppLog instance before AppLog.init starts it.
    BDConvert.getInstance().init(context, AppLog.getInstance());
    AppLog.init(context, config);

    boolean hasStarted = AppLog.hasStarted();
    Log.d(TAG, "applog init result:" + hasStarted);
    // Set even when hasStarted is false; reportPayToCps checks both flags before it reports.
    isInit = true;

  }

  @CheckReport(CheckReport.ReportType.REGISTER)
  @SdkLog(2)
  @Override
  public void registerSuccess(CpsRegisterSuccess success) {
    // Reports registration with a fixed method label and success flag.
    GameReportHelper.onEventRegister("wechat", true);
  }

  @SdkLog(1)
  @Override
  public void loginSuccess(CpsLoginSuccess success) {
    Integer userId = success.getUserId();
    // A null user id becomes the text "null" through String.valueOf.
    AppLog.setUserUniqueID(String.valueOf(userId));
    Log.d(TAG, "setUserUniqueID：" + userId);

  }

  @Override
  public void logoutEvent() {
    super.logoutEvent();
    // Clears the user id so later events are not tied to the logged-out account.
    AppLog.setUserUniqueID(null);
  }

  @CheckReport(CheckReport.ReportType.PAY_MONEY)
  @MoneyType(MoneyType.Type.RMB_YUAN)
  @SdkLog(3)
  @Override
  public void paySuccess(CpsPaySuccessInfo successInfo) {
    if (successInfo == null){
      return;
    }

    // The price is treated as cents, so integer division below gives whole yuan and drops the
    // remainder, e.g. 1999 becomes 19.
    int money = successInfo.getPrice().intValue();
    String orderName = successInfo.getProduct();
    GameReportHelper.onEventPurchase(orderName, orderName, successInfo.getProductId(), 1, "wechat", CURRENCY,
            true, money/100);

    String channelId = SyGlobalUtils.syUtil().base().channelId();
    String appKey = SyGlobalUtils.syUtil().appKey();
    String oaid = SyGlobalUtils.syUtil().base().oaid();
    String deviceId = SyGlobalUtils.syUtil().base().androidId();

    // Null identifiers become empty strings here, whereas cpsCheckReportPay substitutes the text
    // "null".
    channelId = channelId == null ? "" : channelId;
    appKey = appKey == null ? "" : appKey;
    oaid = oaid == null ? "" : oaid;
    deviceId = deviceId == null ? "" : deviceId;

    LogUtil.cpsSendReportLog(appKey, successInfo.getOrderSn(), money, successInfo.getUserId(),channelId,deviceId,oaid);


  }

  /**
   * 角色数据上报（创建角色、升级）
   *
   * @param event   上报类型
   * @param message 信息
   */
  @CheckReport
  @SdkLog(reportType = {
    @SdkLog.ReportType(report = Report.CREATE_ROLE, type = 4),
    @SdkLog.ReportType(report = Report.UPGRADE_LEVEL, type = 5)

  })
  @Override
  public void reportedData(Report event, RoleMessage message) {
    Log.d(TAG, "reportedData: " + gson().toJson(message));
    // Report types other than role creation and level-up send nothing.
    switch (event) {
      case CREATE_ROLE:
        GameReportHelper.onEventCreateGameRole(message.getRoleId());
        break;
      case UPGRADE_LEVEL:
        GameReportHelper.onEventUpdateLevel(message.getLevel());
        break;
    }
  }

  @CheckReport
  @Override
  public void onResume(Activity activity) {
    super.onResume(activity);
    // AppLog lifecycle calls are skipped until ttInit has run.
    if (isInit){
      AppLog.onResume(activity);
    }
  }

  @CheckReport
  @Override
  public void onPause(Activity activity) {
    super.onPause(activity);
    if (isInit){
      AppLog.onPause(activity);
    }
  }

  @Override
  public boolean oaidIntercept(CpsFactory.OaidIntercept intercept) {
    // Starts AppLog with the application context when no activity-based init has happened yet, so
    // the OAID observer has a running instance.
    if (!isInit){
      ttInit(application());
    }

    AppLog.setOaidObserver(new IOaidObserver() {
      @Override
      public void onOaidLoaded(IOaidObserver.Oaid oaid) {
        // The OAID is forwarded whatever its value; only ids longer than 8 characters are cached
        // for later launches.
        intercept.invokeOiad(oaid.id);

        if (!TextUtils.isEmpty(oaid.id)) {
          if (oaid.id.length() > 8) {
            utilFactory.activity().putSp("cache_oaid", oaid.id);
          }
        }
      }
    });

    // Returns whether an OAID was already cached when this line runs, so a value the observer
    // stores later only counts on a later call.
    return !TextUtils.isEmpty(utilFactory.activity().globalSP().getString("cache_oaid",""));


  }

  @Override
  public void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo baseOrderInfo) {
    Log.d(TAG, "patchOrder2Cps " + GsonUtils.toJson(baseOrderInfo));

    // Money is in cents and is converted to whole yuan the same way as in paySuccess, e.g. 600
    // becomes 6.
    int money = baseOrderInfo.getMoney();
    String orderName = baseOrderInfo.getGoods_name();
    String goodsId = baseOrderInfo.getGoods_id();
    String orderNo = baseOrderInfo.getOrder_sn();
    GameReportHelper.onEventPurchase(orderName, orderName, goodsId, 1, "wechat", CURRENCY,
            true, money/100);

    // Type 3 matches the log type paySuccess declares, so patched orders are logged as payments.
    reportPatchOrder2SdkLog(3, orderNo);


  }


  @Override
  public void cpsCheckReportPay(CpsPaySuccessInfo successInfo, int mediaSource) {
    String gameId = SyGlobalUtils.syUtil().appKey();
    String channelId = Utils.notNull(SyGlobalUtils.syUtil().channelId(), "null");
    String imei = Utils.notNull(SyGlobalUtils.syUtil().imei(), "null");
    String oaid = Utils.notNull(SyGlobalUtils.syUtil().oaid(), "null");
    String androidId = Utils.notNull(SyGlobalUtils.syUtil().androidId(), "null");

    String sdkUid = Utils.notNull(successInfo.getUserId(), "null");
    String orderNo = Utils.notNull(successInfo.getOrderSn(), "null");
    BigDecimal money = Utils.notNull(successInfo.getPrice(), BigDecimal.ZERO);

    // An order without a user id or order number, or with a zero price, is neither checked nor
    // queued.
    if ("null".equals(sdkUid) || "null".equals(orderNo) || money.compareTo(BigDecimal.ZERO) == 0) {
      Log.w(tag(), "订单中获取到的必要参数为空");
      return;
    }

    String sdkUidData = "mh_" + sdkUid;
    String fixOrderNo = "mh_" + orderNo;
    String productName = successInfo.getProduct();
    String productId = successInfo.getProductId();

    // Taken before the request so that both callbacks write to the same store.
    SharedPreferences cpsOrderSp = activity().sp("cps_order_info");

    // The current time in milliseconds is the queue key, so two orders queued in the same
    // millisecond overwrite each other.
    String orderTime = String.valueOf(TimeUtils.getNowMills());
    String wholeYuan = String.valueOf(money.intValue()/100);
    // Ten fields in this fixed order: yuan, order number, product name, product id, user id, game
    // id, channel, imei, oaid, android id. The reader accepts exactly ten pieces, and the
    // financial value sent to the check is cents over 100 at four decimals, e.g. 1999 becomes
    // 19.9900.
    String data = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
            wholeYuan,fixOrderNo,productName,productId,sdkUidData,gameId,channelId,imei,oaid,androidId);
    // 这里的money传入的是分
    BigDecimal financial = money.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);

    // 判断是否需要发起预上报 先调用预检测接口
    SyGlobalUtils.syUtil().ad().sdkReportCheck(mediaSource, gameId, 3, channelId, imei, oaid,
            sdkUidData, financial, fixOrderNo).enqueue(new EntityCallback<AdResp<AdReportCheckMessage>>() {
      @Override
      public void onResponse(AdResp<AdReportCheckMessage> resp) {
        if (resp != null && resp.getData() != null && resp.getData().getCanReport() != null) {
          Log.i("sy-sdkReport", String.format("onResponse(%s): %s", "PAY_MONEY", utilFactory.gson().toJson(resp)));
          Integer canReport = resp.getData().getCanReport(); // 0不上报，1为上报
          // Only a canReport of 1 queues the order; any other value only logs.
          if (canReport == 1) {
            try {
              cpsOrderSp.edit().putString(orderTime, data).apply();
            } catch (Throwable e) {
              e.printStackTrace();
            }
            Log.d(TAG, "预上报Data: " + data);
          } else {
            Log.i("sy-sdkReport", "canReport is false");
          }
          Boolean autoReport = resp.getData().getAutoReport();
          Integer autoServer = resp.getData().getAutoReportTime();
          // Each value is applied separately, so if the report time is null its unboxing throws
          // after the first two values are written, and the catch swallows it.
          if (autoReport != null && autoReport) {
            try {
              Long now = TimeUtils.getNowMills();
              SharedPreferences sp = activity().sp("ad_pay_again_key");
              sp.edit().putLong("ad_now_mills", now).apply();
              sp.edit().putBoolean("ad_auto_report", true).apply();
              sp.edit().putInt("ad_auto_adserver_time", autoServer).apply();
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
        } else {
          Log.w(tag(), "媒体上报 false: 接口响应不符合预期");
        }
      }

      @Override
      public void onFailure(Call<AdResp<AdReportCheckMessage>> call, Throwable throwable) {
        super.onFailure(call, throwable);
        Log.w(tag(), "接口请求失败");
        try {
          // A failed check still queues the order, so network errors do not lose it.
          cpsOrderSp.edit().putString(orderTime, data).apply();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void reportPayToCps() {
    // If the tracker is not running, this tick only retries initialisation and the queue waits for
    // the next 60-second run.
    if (!isInit || !AppLog.hasStarted()){
      Log.w(TAG, "sdk未初始化或AppLog未启动：" + isInit + " " +  AppLog.hasStarted());
      ttInit(utilFactory.application());
      return;
    }

    Log.d(TAG, "isInit: " + isInit +" AppLog.hasStarted: "+ AppLog.hasStarted());


    Map<String, ?> orderFromSp = orderFromSp("cps_order_info");
    if (orderFromSp == null) {
      return;
    }
    Set<? extends Map.Entry<String, ?>> entries = orderFromSp.entrySet();

    for (Map.Entry<String, ?> entry : entries) {
      String key = entry.getKey();
      String value = (String) entry.getValue();


      // A comma inside a field, or empty trailing fields that split drops, changes the piece
      // count; such records fail the length test and stay in the store.
      String[] spilt = value.split(",");

      if (spilt.length == 10) {
        try {
          int money = Integer.parseInt(spilt[0]);
          String orderNo = spilt[1];
          String orderName = spilt[2];
          String goodsId = spilt[3];
          String uid = spilt[4];
          String gameId = spilt[5];
          String channelId = spilt[6];
          String oaid = spilt[8];
          String deviceId = spilt[9];

          Log.d(TAG, "上报Data: " + value);

          // Field 0 already holds whole yuan, so the amount is passed without dividing.
          GameReportHelper.onEventPurchase(orderName, orderName, goodsId,
                  1, "wechat", CURRENCY, true,
                  money);
          // 移除补传数据
          SharedPreferences cpsOrderSp = activity().sp("cps_order_info");
          // The record is removed before the send-log call, so an exception there does not cause
          // it to be reported again.
          cpsOrderSp.edit().remove(key).apply();
          // gameId is the appKey stored at queue time, the same value paySuccess passes as appKey.
          LogUtil.cpsSendReportLog(gameId, orderNo, money, uid,
                  channelId, deviceId, oaid);
          Log.i(TAG, "cpsSendReportLog执行完成");

        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      }
    }

  }

  /**
   * Returns null instead of an empty map, so callers test for null.
   */
  private Map<String, ?> orderFromSp(String spName) {
    SharedPreferences cpsOrderSp = activity().sp(spName);
    Map<String, ?> orderFromSp = cpsOrderSp.getAll();
    if (orderFromSp.isEmpty()) {
      Log.d(TAG, "cpsOrderSp is empty");
      return null;
    } else {
      return orderFromSp;
    }
  }

  @Override
  public void pollingReport() {
    if (scheduled == null) {
      scheduled = utilFactory.async().getScheduled();
    }

    // A finished future, for example after the task threw and stopped repeating, lets the next
    // call schedule a new one.
    if (reportFuture == null || reportFuture.isDone()) {
      Log.d(TAG, "startReport: 创建reportFuture");
      reportFuture = scheduled.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          reportPayToCps();
        }
      }, 0, 60, TimeUnit.SECONDS);
    }
  }

  private void taskTest() {
    Log.d(TAG,"taskTest: 定时任务测试");
  }

  @Override
  public void checkLegacyOrder() {
    // Reads the same queue that reportPayToCps drains; nothing is removed here, so a record is
    // logged on each run until it is reported.
    Map<String, ?> orderFromSp = orderFromSp("cps_order_info");
    if (orderFromSp == null || orderFromSp.size() <= 0) {
      Log.i(TAG, "checkLegacyOrder: 没有遗留订单");
      return;
    }
    Log.d(TAG, "checkLegacyOrder: 有历史遗留订单，数量：" + orderFromSp.size());
    Set<? extends Map.Entry<String, ?>> entries = orderFromSp.entrySet();
    StringBuilder orderStringBuilder = new StringBuilder();
    String deviceId = "";
    String appKey = "";
    String uid = "";


    try {
      for (Map.Entry<String, ?> entry : entries) {
        String value = (String) entry.getValue();

        String[] spilt = value.split(",");

        if (spilt.length == 10) {
          String orderNo = spilt[1];
          // uid, appKey and deviceId end up from the last 10-field record. The appKey is field 5,
          // not the channel id. Each order number is followed by a comma, including
          // the last.
          uid = spilt[4];
          appKey = spilt[5];
          deviceId = spilt[9];
          orderStringBuilder.append(orderNo).append(",");
        }
      }

      Log.i(TAG, "checkLegacyOrder: " + deviceId + " " + appKey + " " + uid + " " + orderStringBuilder);
      // Runs even when no record had ten fields, sending empty identifiers and an empty order
      // list.
      LogUtil.legacyOrderLog(deviceId, appKey, uid, orderStringBuilder.toString());
      Log.i(TAG, "legacyOrderLog执行完成");

    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  @Override
  public void pollingcheckLegacyOrder() {
    if (scheduled == null) {
      scheduled = utilFactory.async().getScheduled();
    }

    if (legacyFuture == null || legacyFuture.isDone()) {
      // First run one minute after scheduling, then every 30 minutes, on the shared scheduler.
      legacyFuture = scheduled.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          checkLegacyOrder();
        }
      }, 1, 30, TimeUnit.MINUTES);
    }
  }

  @Override
  public void active(Activity activity) {

  }
  @Override
  public String tag(){
    return TAG;
  }
}
