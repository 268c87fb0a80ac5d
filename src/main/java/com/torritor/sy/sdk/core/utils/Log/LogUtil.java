/*
 * Sends two kinds of report request through the shared HTTP client held by SyGlobalUtils and only
 * logs how they end. Each static method builds a call from the client's cpsLog service and
 * enqueues it, so it returns at once without waiting. The callbacks write the server's code and
 * message, or the failure, to logcat under one tag, and nothing is handed back to the caller.
 */
package com.torritor.sy.sdk.core.utils.Log;

import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.entity.CpsLogResp;

import retrofit2.Call;

public class LogUtil {
    private static final String TAG = "sy-cps-log";

    /**
     * Logs every argument, then sends them all in one report request. The null check below only
     * writes an error line and does not return, so the request is still enqueued with whatever
     * nulls were passed.
     */
    public static void cpsSendReportLog(String appkey, String orderSN, Integer amount, String userID, String channel, String androidId, String oaid){
        Log.i(TAG,"cps report log appkey:" + appkey
         + " orderSn:" + orderSN
         + " price:" + amount
         + " userId:" + userID
         + " channel:" + channel
         + " androidId:" + androidId
         + " oaid:" + oaid);

        if (null == appkey || null == orderSN || null == amount || null == userID || null == channel || null == androidId || null == oaid) {
            Log.e(TAG,"cps report log params is null");
        }

        SyGlobalUtils.syUtil().http()
                .cpsLog()
                .cpsReportLog(appkey, orderSN,  amount, userID, channel, androidId, oaid)
                .enqueue(new EntityCallback<CpsLogResp>() {
                    @Override
                    public void onResponse(CpsLogResp resp) {
                        Log.d(TAG,"cps report log code:" + resp.getCode() + " message:" + resp.getMessage());
                    }

                    @Override
                    public void onFailure(Call<CpsLogResp> call, Throwable t) {
                        // Runs the base callback's failure handling before adding this method's
                        // own log line.
                        super.onFailure(call, t);
                        Log.e(TAG, "cps report log failure: " + t);
                    }
                });
    }

    /**
     * Follows the same enqueue-and-log pattern as the report above, but with no argument check;
     * allOrderSn goes into the request as a single string.
     */
    public static void legacyOrderLog(String androidId, String appkey, String userId, String allOrderSn) {
        SyGlobalUtils.syUtil().http()
                .cpsLog()
                .legacyOrderLog(androidId, appkey, userId, allOrderSn)
                .enqueue(new EntityCallback<CpsLogResp>() {
                    @Override
                    public void onResponse(CpsLogResp resp) {
                        Log.d(TAG,"legacy response code:" + resp.getCode() + " message:" + resp.getMessage());
                    }

                    @Override
                    public void onFailure(Call<CpsLogResp> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "failure: " + t);
                    }
                });
    }
}
