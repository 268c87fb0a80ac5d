// Stand-in for ByteDance's AppLog game events (not served by any registry): each call becomes an
// AppLog event with its parameters.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("method", method);
        params.put("is_success", isSuccess);
        AppLog.onEventV3("register", params);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("content_type", contentType);
        params.put("content_name", contentName);
        params.put("content_id", contentId);
        params.put("content_num", contentNumber);
        params.put("payment_channel", paymentChannel);
        params.put("currency", currency);
        params.put("is_success", isSuccess);
        params.put("currency_amount", currencyAmount);
        AppLog.onEventV3("purchase", params);
    }

    public static void onEventCreateGameRole(String roleId) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("gamerole_id", roleId);
        AppLog.onEventV3("create_gamerole", params);
    }

    public static void onEventUpdateLevel(int level) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("level", level);
        AppLog.onEventV3("update_level", params);
    }
}
