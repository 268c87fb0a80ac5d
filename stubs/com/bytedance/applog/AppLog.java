// Stand-in for ByteDance's AppLog SDK (not served by any registry): it starts when given an app id,
// keeps the user id, hands out this device's OAID (made once and kept in its own preferences) and
// records the events it is given, logging each one.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppLog {
    private static final String TAG = "AppLog-stub";
    private static final AppLog INSTANCE = new AppLog();
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static volatile Context context;
    private static volatile boolean started;
    private static volatile boolean encryptAndCompress = true;
    private static volatile String userUniqueId;
    private static volatile IOaidObserver oaidObserver;

    public static AppLog getInstance() {
        return INSTANCE;
    }

    /**
     * Here it only shows in the init log; nothing is encrypted or compressed.
     */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context ctx, InitConfig config) {
        context = ctx.getApplicationContext();
        started = !TextUtils.isEmpty(config.appId);
        Log.i(TAG, "init appId=" + config.appId + " channel=" + config.channel + " started=" + started
                + " encrypt=" + encryptAndCompress);
        deliverOaid();
    }

    public static boolean hasStarted() {
        return started;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i(TAG, "userUniqueID=" + id);
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void onResume(Activity activity) {
        onEventV3("app_resume", Collections.singletonMap("page", activity.getClass().getName()));
    }

    public static void onPause(Activity activity) {
        onEventV3("app_pause", Collections.singletonMap("page", activity.getClass().getName()));
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        deliverOaid();
    }

    /**
     * Events are only logged and kept for events(); the real SDK uploads them.
     */
    public static void onEventV3(String event, Map<String, ?> params) {
        String line = event + " " + params;
        Log.i(TAG, "event: " + line);
        EVENTS.add(line);
    }

    /**
     * 收到的事件（名称 + 参数）
     */
    public static List<String> events() {
        return new ArrayList<>(EVENTS);
    }

    private static void deliverOaid() {
        IOaidObserver observer = oaidObserver;
        if (!started || observer == null) {
            return;
        }
        // A random UUID kept in this stub's own preferences stands in for the OAID, which the real
        // SDK reads from the device.
        SharedPreferences sp = context.getSharedPreferences("applog_stub", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        String id = oaid;
        new Handler(Looper.getMainLooper()).post(() -> observer.onOaidLoaded(new IOaidObserver.Oaid(id)));
    }
}
