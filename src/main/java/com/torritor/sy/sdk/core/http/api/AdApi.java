package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.http.entity.AdResp;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * AD_SERVER
 */
public interface AdApi {

    /**
     * 检测是否可以上报，price 单位为元
     */
    @FormUrlEncoded
    @POST("sdk/report/check")
    Call<AdResp<AdReportCheckMessage>> sdkReportCheck(@Field("media_source") int mediaSource, @Field("appkey") String appKey,
                                                      @Field("type") int type, @Field("channel") String channel,
                                                      @Field("imei") String imei, @Field("oaid") String oaid,
                                                      @Field("user_id") String userId, @Field("price") BigDecimal price,
                                                      @Field("extra_id") String extraId);
}
