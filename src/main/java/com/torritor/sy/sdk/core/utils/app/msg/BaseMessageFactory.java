/*
 * Reads app and device details through the utility factory. App key, secret and channel come from
 * manifest meta-data. OAID comes from the global SharedPreferences cache. IMEI and Android ID come
 * from system services, and the name and version from PackageManager.
 */
package com.torritor.sy.sdk.core.utils.app.msg;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.wx.BuildConfig;

/**
 * 应用与设备的基础信息（appKey、渠道、设备标识等）
 */
public class BaseMessageFactory {
    public static final String META_APP_KEY = "SY_APP_KEY";
    public static final String META_APP_SECRET = "SY_APP_SECRET";
    public static final String META_CHANNEL_ID = "SY_CHANNEL_ID";

    private final UtilFactory util;

    public BaseMessageFactory(UtilFactory util) {
        this.util = util;
    }

    public String appKey() {
        // An empty string when the meta-data entry is absent, as with appSecret and channelId.
        return util.activity().getMetaData(META_APP_KEY, "");
    }

    public String appSecret() {
        return util.activity().getMetaData(META_APP_SECRET, "");
    }

    /**
     * meta-data 配置的渠道号
     */
    public String channelId() {
        return util.activity().getMetaData(META_CHANNEL_ID, "");
    }

    /**
     * 已缓存的 OAID，没有时为 null
     */
    public String oaid() {
        return util.activity().globalSP().getString(UtilFactory.CACHE_OAID, null);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String imei() {
        try {
            TelephonyManager tm = (TelephonyManager) util.application().getSystemService(Context.TELEPHONY_SERVICE);
            // getImei on API 26 and above, deprecated getDeviceId before that. A SecurityException
            // or any other failure returns null.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (Exception e) {
            // Android 10 起普通应用无权读取 IMEI
            return null;
        }
    }

    /**
     * 设备标识，读不到时为 null（imei、androidId 同）
     */
    @SuppressLint("HardwareIds")
    public String androidId() {
        // Settings.Secure can return null when the value is not available.
        return Settings.Secure.getString(util.application().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String appName() {
        Application app = util.application();
        // loadLabel gives the manifest label, which String.valueOf turns into a String.
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    public String getSdkVersion() {
        return BuildConfig.SDK_VERSION;
    }

    /**
     * 应用的 versionCode
     */
    public String appKeyVersion() {
        try {
            Application app = util.application();
            // Uses the deprecated int versionCode. Any lookup failure gives an empty string.
            return String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }
}
