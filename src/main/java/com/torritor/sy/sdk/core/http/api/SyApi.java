/*
 * Retrofit declarations for the SDK's backend calls. Each method maps one endpoint, takes a
 * request object sent as the body (or a query or path value), and returns an unexecuted Call. Most
 * results are wrapped in SyResp so callers unwrap a typed payload. thresholdReport and
 * reportActivityShow instead return the raw ResponseBody and leave reading it to the caller. Every
 * path begins with a slash, so Retrofit resolves it from the host root of the base URL and drops
 * any path the base URL carries. floatRemind is the only GET, and it sends its app key as a query
 * parameter.
 */
package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.ClientUrlGroup;
import com.torritor.sy.sdk.core.http.entity.ExitNoticeMessage;
import com.torritor.sy.sdk.core.http.entity.OrderResultMessage;
import com.torritor.sy.sdk.core.http.entity.RPRule;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.entity.SdkConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyActivityShowReq;
import com.torritor.sy.sdk.core.http.entity.SyActivityShowResp;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionReq;
import com.torritor.sy.sdk.core.http.entity.SyAntiAddictionResp;
import com.torritor.sy.sdk.core.http.entity.SyBoxGetAuthCodeReq;
import com.torritor.sy.sdk.core.http.entity.SyBoxGetAuthCodeResp;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.core.http.entity.SyClickMessageReq;
import com.torritor.sy.sdk.core.http.entity.SyClientUrlConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyExitNoticeReq;
import com.torritor.sy.sdk.core.http.entity.SyFloatRemindResp;
import com.torritor.sy.sdk.core.http.entity.SyOrderCheckReq;
import com.torritor.sy.sdk.core.http.entity.SyPacketRuleReq;
import com.torritor.sy.sdk.core.http.entity.SyRedPacketThresholdReq;
import com.torritor.sy.sdk.core.http.entity.SyReportActivityShowReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeReq;
import com.torritor.sy.sdk.core.http.entity.SySuitAgeResp;
import com.torritor.sy.sdk.core.http.entity.SyThirdLoginReq;
import com.torritor.sy.sdk.core.http.entity.SyUpdateReportReq;
import com.torritor.sy.sdk.core.http.entity.SyUserCheckReq;
import com.torritor.sy.sdk.core.http.entity.SyVoucherShowListReq;
import com.torritor.sy.sdk.core.http.entity.ThirdLoginMessage;
import com.torritor.sy.sdk.core.http.entity.UserStatusMessage;
import com.torritor.sy.sdk.core.http.entity.VoucherMessage;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SyApi {

    /**
     * 检测订单信息
     */
    @POST("/pay/order/show")
    Call<SyResp<OrderResultMessage>> checkOrder(@Body SyOrderCheckReq req);

    /**
     * 检测用户状态
     */
    @POST("/user/info/status")
    Call<SyResp<UserStatusMessage>> userCheck(@Body SyUserCheckReq req);

    /**
     * 检测优惠券信息
     */
    @POST("/pay/voucher/show/list")
    Call<SyResp<List<VoucherMessage>>> checkVoucher(@Body SyVoucherShowListReq req);

    /**
     * 检测防沉迷信息(包含防沉迷心跳)
     */
    @POST("/user/anti-addiction/beat")
    Call<SyResp<SyAntiAddictionResp>> checkAnti(@Body SyAntiAddictionReq req);

    /**
     * 获取退出游戏通知
     */
    @POST("/game/notice/exit")
    Call<SyResp<ExitNoticeMessage>> exitNotice(@Body SyExitNoticeReq req);

    /**
     * 第三方登录
     */
    @POST("/third-service/sdk-login-mapper")
    Call<SyResp<ThirdLoginMessage>> thirdLogin(@Body SyThirdLoginReq req);

    /**
     * 盒子获取授权码
     */
    @POST("/user/authorize-code")
    Call<SyResp<SyBoxGetAuthCodeResp>> boxGetAuthCode(@Body SyBoxGetAuthCodeReq req);

    /**
     * 红包阈值上报
     */
    @Deprecated
    @POST("/sdkPackets/thresholdReport")
    Call<ResponseBody> thresholdReport(@Body SyRedPacketThresholdReq req);

    /**
     * 上报活动展示
     */
    @POST("/noncore/event-track/extra")
    Call<ResponseBody> reportActivityShow(@Body SyReportActivityShowReq req);

    /**
     * 获取活动展示
     */
    @POST("/activity/show")
    Call<SyResp<SyActivityShowResp>> activityShow(@Body SyActivityShowReq req);

    /**
     * 获取浮标悬浮球配置
     */
    @POST("/game/sdk-float/bubble")
    Call<SyResp<SyBubbleConfigResp>> getBubbleConfig(@Body SyBubbleConfigReq req);

    /**
     * 获取合适年龄
     */
    @POST("/game/info/suit-age")
    Call<SyResp<SySuitAgeResp>> getSuitAge(@Body SySuitAgeReq req);

    /**
     * 游戏客户端链接配置
     */
    @POST("/game/info/game-client-url")
    Call<SyResp<ClientUrlGroup>> gameClientUrl(@Body SyClientUrlConfigReq req);

    /**
     * 角色信息上报
     */
    @POST("/data/role/level-up")
    Call<SyResp<List<String>>> roleMessageReport(@Body SyUpdateReportReq req);

    /**
     * 获取浮标信息提醒
     */
    @GET("/game/sdk-float/remind")
    Call<SyResp<SyFloatRemindResp>> floatRemind(@Query("appkey") String appkey);

    /**
     * Adds the encrypt-version header to this call only. The app key fills the last path segment,
     * so appKey "k1" requests /game/info/status/k1, with Retrofit URL-encoding the value.
     */
    @Headers("encrypt-version: v1")
    @POST("/game/info/status/{appKey}")
    Call<SyResp<SdkConfig>> checkThirdSDK(@Path("appKey") String appKey, @Body SdkConfigReq configReq);

    /**
     * Posts to the base event-track path and returns a SyResp holding a String. reportActivityShow
     * posts to the /extra sub-path of the same route and returns the unparsed body.
     */
    @POST("/noncore/event-track")
    Call<SyResp<String>> clickSubmit(@Body SyClickMessageReq req);

    /**
     * Marked deprecated like thresholdReport. The annotation only raises compile-time warnings at
     * call sites, and Retrofit still builds and sends the request.
     */
    @Deprecated
    @POST("/sdkPackets/rule")
    Call<SyResp<List<RPRule>>> redPacketRule(@Body SyPacketRuleReq req);

}
