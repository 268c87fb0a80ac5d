/*
 * Retrofit declarations for four form-encoded POST log endpoints. Each method only builds a Call
 * that the caller must execute or enqueue, and every reply is read into CpsLogResp. Retrofit
 * leaves out any @Field whose value is null.
 */
package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.CpsLogResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CpsLogApi {

    /**
     * Order, price, user and device identifiers go out together in one form. A null price or oaid
     * is dropped from the form instead of being sent as empty text.
     */
    @FormUrlEncoded
    @POST("/cps_report_log")
    Call<CpsLogResp> cpsReportLog(@Field("appkey") String appkey, @Field("orderSn") String orderSn, @Field("price") Integer price,
                                  @Field("userId") String userId, @Field("channel") String channel,
                                  @Field("androidId") String androidId, @Field("oaid") String oaid);

    @FormUrlEncoded
    @POST("/report_step_log")
    Call<CpsLogResp> reportStepLog(@Field("appkey") String appkey, @Field("orderSn") String orderSn, @Field("reportStep") Integer reportStep,
                                   @Field("exceptionMessage") String exceptionMessage);

    @FormUrlEncoded
    @POST("/patch_log")
    Call<CpsLogResp> patchLog(@Field("appkey") String appkey, @Field("body") String body,
                                   @Field("exceptionMessage") String exceptionMessage);

    /**
     * 旧未结算订单日志
     */
    @FormUrlEncoded
    @POST("/legacy_order_log")
    Call<CpsLogResp> legacyOrderLog(@Field("androidId") String androidId,
                                    @Field("appkey") String appkey,
                                    @Field("userId") String userId,
                                    @Field("allOrderSn") String allOrderSn);
}
