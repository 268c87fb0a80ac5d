/*
 * Routes every call made on a CpsFactory proxy, reading annotations from the factory's class and
 * from its public method with the same signature. Calls marked CheckReport do not run directly. A
 * type -1 call waits on a gate that a channel check's answer opens, and a channel-5 payment goes
 * to cpsCheckReportPay. The rest run only once the channel's check answers, followed by any queued
 * type -1 calls. Unmarked calls run on the factory at once. Separately, calls marked SdkLog build
 * a content map from their arguments and send it through reportAd.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.plugin.PluginUtil;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 代理接口调用
 */
public class CpsInvocationHandler implements InvocationHandler {
  public static final String TAG = "sy-cps";

  /**
   * Given the pay bean made from the caller's argument; its return value takes that argument's
   * slot, and null keeps the given bean.
   */
  public interface OnFindPaySuccessInfoBean {
    Object find(CpsPaySuccessInfo bean);
  }

  private final CpsFactory cpsFactory;
  /**
   * Opened by a check answer only when the checked method has an active SdkLog, and never closed;
   * read and written under invokeQueue's lock.
   */
  private volatile boolean isInit = false;
  /**
   * True from sending a channel check until its answer; while true, type -1 calls are queued
   * instead of dropped.
   */
  private volatile boolean isReportRequesting = false;
  /**
   * Type -1 calls held until a check answers; the check's listener drains it.
   */
  private ConcurrentLinkedQueue<Runnable> invokeQueue = new ConcurrentLinkedQueue<>();


  public CpsInvocationHandler(CpsFactory cpsFactory) {
    this.cpsFactory = cpsFactory;
  }

  @Override
  public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
    SdkLog cpsLog;
    CheckReport checkReport;
    Method declaredMethod;
    Object result;
    BigDecimal money;
    final MoneyType.Type moneyType;
    Class<? extends CpsFactory> aClass = cpsFactory.getClass();
    Cps annotation = aClass.getAnnotation(Cps.class);
    //上报检查所需的渠道
    final int checkReportChannel = annotation.checkReportChannel();
    //打log所需的渠道
    final int sdkLogChannelType = annotation.sdkLogChannelType();
    //判断是否需要检查是放行上报
    declaredMethod = aClass.getMethod(method.getName(),method.getParameterTypes());
    // These annotations come from the factory's public method matched by name and parameter types,
    // not from the interface method that was called.
    checkReport = declaredMethod.getAnnotation(CheckReport.class);
    //是否请打log
    cpsLog = declaredMethod.getAnnotation(SdkLog.class);
    final MoneyType moneyTypeAnnotation =declaredMethod.getAnnotation(MoneyType.class);
    // With no MoneyType the bean's amount is taken as fen.
    moneyType=moneyTypeAnnotation!=null?moneyTypeAnnotation.value():MoneyType.Type.RMB_FENG;
    //判断是否 上报
    if (checkReport != null) {
      CheckReport.ReportType value = checkReport.value();
      // 检查type 上报ad
      int type = value.getValue();
      money = BigDecimal.ZERO;
      // Without a pay bean the check gets a zero amount and the text "null" as order number; only
      // the first CpsPaySuccessInfo in args counts.
      String orderSn = "null";

      CpsPaySuccessInfo bean = null;
      for (Object object : args) {
        if (object instanceof CpsPaySuccessInfo) {
          bean = (CpsPaySuccessInfo) object;
          money = bean.getPrice();
          orderSn = bean.getOrderSn();
          break;
        }
      }
      try {
        //统一取调用分支
        if (type == -1){
          synchronized (invokeQueue) {
            if (isInit){
              // Type -1 skips the check and runs with canReport 1 and a zero price, so cpsInvoke
              // keeps the bean's own price, only converting it to yuan for RMB_YUAN.
              AdReportCheckMessage message = new AdReportCheckMessage();
              message.setCanReport(1).setPrice(BigDecimal.ZERO);
              cpsInvoke(method, args,message,moneyType);
            }
            else{
              // No gate and no check in flight: the call is only logged and is never retried.
              if (!isReportRequesting){
                Log.d(TAG, String.format("invoke(%s): 上报初始化失败",method.getName()));
              }else {
                Log.d(TAG, String.format("invoke(%s): 等待初始化成功",method.getName()));
                invokeQueue.add(() ->{
                  Log.d(TAG, String.format("invoke(%s): 初始化成功去执行",method.getName()));
                  AdReportCheckMessage message = new AdReportCheckMessage();
                  message.setCanReport(1).setPrice(BigDecimal.ZERO);
                  cpsInvoke(method, args,message,moneyType);
                });
              }
            }
          }
        }
        // 其余情况：除渠道5的支付成功外，先向渠道检查是否放行上报
        else {
          // The check takes yuan to four decimals: a bean price of 1234 is sent as 12.3400.
          if (bean == null || checkReportChannel != 5){
            money = money.divide(BigDecimal.valueOf(100),  4, RoundingMode.HALF_UP);
            isReportRequesting = true;
            cpsFactory.checkChannelReport(checkReportChannel, value, money, orderSn, new AbstractCpsFactory.ReportListener() {
              @Override
              public void report(AdReportCheckMessage message) {
                // Under the queue's lock, so a type -1 call either sees the gate open or is queued
                // before the drain below.
                synchronized (invokeQueue) {
                  // Without an active SdkLog the flag clears but the gate stays shut, so later
                  // type -1 calls are dropped unless another check is in flight.
                  isReportRequesting =false;
                  if (cpsLog!= null && cpsLog.active()){
                    Log.d(TAG, "init access ");
                    isInit=true;
                  }
                }
                cpsInvoke(method, args,message,moneyType);
                // The checked call runs first; queued calls then run once each, in order, and one
                // that throws is logged without stopping the rest.
                if (!invokeQueue.isEmpty()){
                  Log.d(TAG, "invoke: 初始化成功 有等待事件，去执行 ");
                  try {
                    while (true){
                      Runnable poll = invokeQueue.poll();
                      if (poll == null){
                        // break out of the loop
                        break;
                      }
                      try {
                        poll.run();
                      }catch (Exception e){
                        Log.w(TAG, "invoke: ",e );
                      }
                    }
                  }catch (Throwable throwable){
                    throwable.printStackTrace();
                  }
                }
              }
            });
          }
          else {
            // Channel 5 payments are handed to cpsCheckReportPay and the proxied method is not
            // invoked here.
            cpsFactory.cpsCheckReportPay(bean,checkReportChannel);
            Log.d("sy-order-info: ", GsonUtils.toJson(bean));
            Log.d("sy-channel-info: ", String.valueOf(checkReportChannel));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Checked calls always return null, even when the check throws.
      result = null;
    } else {
      try {
        // A reflection failure is printed and the call returns null instead of throwing.
        result = makeMethodInvoke(method, args);
      } catch (InvocationTargetException | IllegalAccessException e) {
        e.printStackTrace();
        result = null;
      }
    }

    if (cpsLog != null) {
      int actionType = cpsLog.value();
      Map<String, String> maps = new HashMap<>();
      // The scan stops at the first argument of a known type, so at most one of these is set; the
      // rest reach getContent as null.
      CpsLoginSuccess loginSuccess = null;
      CpsRegisterSuccess registerSuccess = null;
      CpsPaySuccessInfo paySuccessInfo = null;
      Report report = null;
      RoleMessage roleMessage = null;
      String orderSn = "null";
      for (Object object : args) {
        if (object instanceof CpsLoginSuccess) {
          loginSuccess = (CpsLoginSuccess) object;
          break;
        } else if (object instanceof CpsRegisterSuccess) {
          registerSuccess = (CpsRegisterSuccess) object;
          break;
        } else if (object instanceof CpsPaySuccessInfo) {
          paySuccessInfo = Utils.cloneByStream((CpsPaySuccessInfo) object);
          BigDecimal price = paySuccessInfo.getPrice();
          orderSn = paySuccessInfo.getOrderSn();

          // This changes a copy, so the caller's bean keeps its fen price; the log's reads in yuan:
          // 1234 becomes 12.3400.
          if (moneyType==MoneyType.Type.RMB_YUAN){
            if (price!= null){
              BigDecimal bigDecimal = price.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
              paySuccessInfo.setPrice(bigDecimal);
              Log.d(TAG, "sdk/log 修改金额为元 " + paySuccessInfo.getPrice());
            }else {
              paySuccessInfo.setPrice(BigDecimal.ZERO);
              Log.e(TAG, "上报金额 null 异常 ");
            }
          }
          String unit = moneyType == MoneyType.Type.RMB_YUAN?"元:":"分";
          String priceText = String.valueOf(paySuccessInfo.getPrice());
          // original_fen keeps the price before any yuan conversion, next to the unit and the
          // logged value.
          String originalPriceText = String.valueOf(price);

          String payMsg = SyGlobalUtils.syUtil().toJson(MapUtil.builder()
              .put("type",unit)
              .put("value",priceText)
              .put("original_fen",originalPriceText).build());
          maps.put("sy_pay_msg",payMsg);
          break;
        } else if (object instanceof Report) {
          report = (Report) object;
          break;
        } else if (object instanceof RoleMessage) {
          roleMessage = (RoleMessage) object;
          break;
        }
      }

      try {
        // If getContent or the Android id lookup throws, the report still goes out with the
        // entries added so far, such as sy_pay_msg.
        maps.putAll(cpsFactory.getContent(actionType, loginSuccess, registerSuccess, paySuccessInfo, report, roleMessage));
        maps.put("sy_android_id", Utils.notNull(SyGlobalUtils.syUtil().androidId(),"null"));
      } catch (Exception e) {
        e.printStackTrace();
      }

      // -1 means the type comes from the Report argument: the first reportType entry whose
      // report() is the same object supplies it. With no match nothing is sent and the call's
      // result is returned.
      if (actionType == -1) {
        SdkLog.ReportType[] reportType = cpsLog.reportType();
        if (report != null) {
          for (SdkLog.ReportType reportType1 : reportType) {
            if (report == reportType1.report()) {
              actionType = reportType1.type();
              Log.d(cpsFactory.tag(), "(sdk/log)角色行为 " + actionType + " 上报");
              break;
            }
          }
        }
        if (actionType == -1) {
          return result;
        }
      }
      Log.d(cpsFactory.tag(), String.format("AD上报: channelType:%d type:%d orderSn:%s method:%s",
          sdkLogChannelType, actionType, orderSn, method.getName()));
      cpsFactory.reportAd(actionType, sdkLogChannelType, orderSn, maps,cpsLog);
    }
    return result;
  }

  /**
   * Runs the method with cpsFactory as target through PluginUtil, passing reflection exceptions
   * up.
   */
  private Object makeMethodInvoke(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
    return PluginUtil.makeMethodInvoke(cpsFactory, method, args);
  }
  /**
   * A positive price in the message replaces the bean's: 6.5 becomes 650.0 for RMB_FENG and stays
   * 6.5 for RMB_YUAN. Otherwise RMB_YUAN beans are divided by 100 to four decimals and RMB_FENG
   * beans pass unchanged. Reflection failures are printed, not thrown.
   */
  private void cpsInvoke(Method method, Object[] args,AdReportCheckMessage message ,MoneyType.Type type) {
    try {
      Object[] replaceObj = args;
      BigDecimal price = message.getPrice();
      if (price!= null && price.doubleValue() > 0){
        replaceObj = argsFindPayBeanAndReplace(args, ad -> {
          ad.setPrice(type ==MoneyType.Type.RMB_FENG ?price.multiply(BigDecimal.valueOf(100)) : price);
          return ad;
        });
      }
      else if (type ==MoneyType.Type.RMB_YUAN){
        replaceObj = argsFindPayBeanAndReplace(args, ad -> {
          BigDecimal bigDecimal = ad.getPrice();
          if (bigDecimal!= null){
            BigDecimal priceInYuan = bigDecimal.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
            ad.setPrice(priceInYuan);
            Log.d(TAG, "渠道方要求 修改金额为元 " + bigDecimal);
          }else {
            ad.setPrice(BigDecimal.ZERO);
            Log.e(TAG, "上报金额 null 异常 ");
          }
          return ad;
        });
      }
      Log.d(cpsFactory.tag(), "report media " + method.getName());
      makeMethodInvoke(method, replaceObj);
    } catch (InvocationTargetException | IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a shallow clone of args where only the first CpsPaySuccessInfo slot holds the result
   * of Utils.cloneByStream passed through onFind, so the caller's array keeps its entries.
   */
  private Object[] argsFindPayBeanAndReplace(Object[] args, OnFindPaySuccessInfoBean onFind) {
    Object[] objects = args.clone();
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if(arg instanceof CpsPaySuccessInfo){
        CpsPaySuccessInfo copy = Utils.cloneByStream((CpsPaySuccessInfo) arg);
        Object replacement = onFind.find(copy);
        if (replacement != null) {
          objects[i] = replacement;
        } else {
          objects[i] = copy;
        }
        break;
      }
    }
    return objects;
  }
}
