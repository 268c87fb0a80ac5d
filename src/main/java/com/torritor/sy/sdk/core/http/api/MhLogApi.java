package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.http.entity.AdResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * MH_LOG_SERVER（.../sdk/log/），路径为 渠道类型/上报类型
 */
public interface MhLogApi {

    /**
     * yw_key = md5(盐值 + time)，time 为秒级时间戳
     */
    @FormUrlEncoded
    @POST("{channelType}/{type}")
    Call<AdResp<String>> sdkLog(@Path("type") Integer type, @Path("channelType") Integer channelType,
                                @Field("time") long time, @Field("imei") String imei, @Field("oaid") String oaid,
                                @Field("channel") String channel, @Field("user_id") Integer userId,
                                @Field("data") String data, @Field("content") String content,
                                @Field("access_token") String accessToken, @Field("yw_key") String ywKey);
}
