/*
 * Scores the device against eight emulator signs: system properties read through the SDK's system
 * utility, the camera-flash feature and the light sensor. Each sign that hits adds one to a
 * counter, and the device counts as an emulator only when more than three signs hit. The verdict
 * is both returned and passed to the optional callback.
 */
package com.torritor.sy.sdk.core.utils.emulator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.torritor.sy.sdk.core.SyGlobalUtils;

/**
 * 通过系统属性与硬件特征判断模拟器：可疑项超过 3 个视为模拟器
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        if (context == null) throw new IllegalArgumentException("context == null");
        int suspect = 0;
        if (TextUtils.isEmpty(property("gsm.version.baseband"))) suspect++;
        String flavor = property("ro.build.flavor");
        if (TextUtils.isEmpty(flavor) || flavor.contains("vbox") || flavor.contains("sdk_gphone")) suspect++;
        String platform = property("ro.board.platform");
        if (TextUtils.isEmpty(platform) || platform.contains("android")) suspect++;
        String board = property("ro.product.board");
        if (TextUtils.isEmpty(board) || board.contains("android") || board.contains("goldfish")) suspect++;
        String hardware = property("ro.hardware");
        // Unlike the checks above, an empty hardware value is not suspect here; only null or a
        // known emulator hardware name counts.
        if (hardware == null || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")) suspect++;
        if ("1".equals(property("ro.kernel.qemu"))) suspect++;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) suspect++;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null) suspect++;
        // Four hits are needed, so a device with an empty baseband and no flash or light sensor
        // scores 3 and still gets false.
        boolean emulator = suspect > 3;
        if (callback != null) callback.findEmulator(emulator);
        return emulator;
    }

    private String property(String key) {
        return SyGlobalUtils.syUtil().system().getSystemProperty(key);
    }

    public interface EmulatorCheckCallback {
        void findEmulator(boolean isEmulator);
    }
}
