package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.AdResp;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * AD_PATCH_SERVER
 */
public interface AdPatchApi {

    /**
     * 需要补报的订单
     */
    @FormUrlEncoded
    @POST("sdk/patch/order/list")
    Call<AdResp<AdSDKPayReportResp>> patchOrderList(@Field("user_id") String userId, @Field("channel") String channel,
                                                    @Field("appkey") String appkey);
}
