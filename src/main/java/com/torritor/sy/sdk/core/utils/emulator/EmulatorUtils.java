/*
 * Decides whether the app runs inside an Android emulator by trying three detectors in a fixed
 * order: Build string properties, then installed vendor packages, then system traits. isEmulator
 * stops at the first detector that reports a hit and returns a plain boolean, turning any
 * exception into false. getEmulatorDetail runs all three detectors and returns a JSON summary
 * instead. The detectors share no state; each fills a fresh EmulatorInfo holding a flag and a type
 * label, and every package check goes through the PackageManager of the Context passed in.
 */
package com.torritor.sy.sdk.core.utils.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 模拟器检测工具类
 */
public class EmulatorUtils {
    private static final String TAG = "EmulatorUtils";
    
    // 模拟器应用名称常量
    private static final String MUMU_KK_NAME = "KK谷歌助手";
    private static final String MUMU_STORE_NAME = "应用中心";
    private static final String XIAOYAO_MARKET_NAME = "逍遥市场";
    private static final String XIAOYAO_GUIDE_NAME = "逍遥向导";
    private static final String LEIDIAN_CENTER_NAME = "雷电游戏中心";

    private static final List<String> MUMU_PACKAGES = Arrays.asList(
        "com.mumu.launcher", "com.mumu.audio", "com.microvirt.download",
        "com.microvirt.guide", "com.mumu.store", "io.kkzs"
    );
    /**
     * Lists scanned whole by anyPackageInstalled; one installed entry is enough to classify the
     * device under that list's vendor.
     */
    private static final List<String> NOX_PACKAGES = Arrays.asList(
        "com.bignox.app.store.hd", "com.vphone.launcher",
        "com.bignox.appcenter", "com.bignox.launcher"
    );
    private static final List<String> BLUESTACKS_PACKAGES = Arrays.asList(
        "com.bluestacks.appfinder", "com.bluestacks.appmark",
        "com.bluestacks.searchapp", "com.bluestacks.setting",
        "com.bluestacks.setup", "com.bluestacks.home",
        "com.bluestacks.helper"
    );
    private static final List<String> XIAOYAO_PACKAGES = Arrays.asList(
        "com.microvirt.market", "com.microvirt.guide",
        "com.microvirt.launcher", "com.microvirt.launcher2"
    );
    private static final List<String> LEIDIAN_PACKAGES = Arrays.asList(
        "com.android.flysilkworm", "com.android.ldmnq",
        "com.lody.whale", "com.android.ldmnq.launcher"
    );
    private static final List<String> TENCENT_PACKAGES = Arrays.asList(
        "com.tencent.gamereva", "com.tencent.gameassistant"
    );
    private static final List<String> OTHER_EMULATOR_PACKAGES = Arrays.asList(
        "com.taptap.ggemulator", "com.android.vbox",
        "com.virtual.android.launcher"
    );
    
    /**
     * 检测当前环境是否为模拟器
     */
    public static boolean isEmulator(Context context) {
        // Any exception thrown by the detectors ends in the catch below and is reported as not an
        // emulator. For instance, a null Build field throws NullPointerException when
        // detectByBuildProps calls contains on it.
        try {
            JSONObject detectObj = new JSONObject();

            // 获取设备基本信息
            String model = Build.MODEL;
            String fingerprint = Build.FINGERPRINT;
            String manufacturer = Build.MANUFACTURER;
            String brand = Build.BRAND;
            String device = Build.DEVICE;
            String product = Build.PRODUCT;

            detectObj.put("Model", model);
            detectObj.put("Fingerprint", fingerprint);
            detectObj.put("Manufacturer", manufacturer);

            Log.d(TAG, "Device info - Model: " + model + ", Manufacturer: " + manufacturer);

            // 1. 检查构建属性
            EmulatorInfo buildInfo = detectByBuildProps(fingerprint, manufacturer, model, device, product);
            // The Build check makes no PackageManager calls. Packages are queried only when it
            // finds nothing, and the system-trait check runs only after both earlier checks miss.
            if (buildInfo.isEmulator) {
                detectObj.put("isEmulator", true);
                detectObj.put("Emulator", buildInfo.type);
                detectObj.put("detectMethod", "build_props");
                Log.d(TAG, "Emulator detected by build props: " + buildInfo.type);
                return true;
            }

            // 2. 检查应用包名
            EmulatorInfo packageInfo = detectByPackages(context);
            if (packageInfo.isEmulator) {
                detectObj.put("isEmulator", true);
                detectObj.put("Emulator", packageInfo.type);
                detectObj.put("detectMethod", "package");
                Log.d(TAG, "Emulator detected by packages: " + packageInfo.type);
                return true;
            }

            // 3. 检查系统特征
            EmulatorInfo systemInfo = detectBySystemFeatures(context);
            if (systemInfo.isEmulator) {
                detectObj.put("isEmulator", true);
                detectObj.put("Emulator", systemInfo.type);
                detectObj.put("detectMethod", "system");
                Log.d(TAG, "Emulator detected by system features: " + systemInfo.type);
                return true;
            }

            detectObj.put("isEmulator", false);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "Error detecting emulator", e);
            // Errors map to false, so a caller cannot tell a failed check from a real device.
            return false;
        }
    }
    
    /**
     * 模拟器信息类
     */
    private static class EmulatorInfo {
        /**
         * The defaults mean no emulator was found; a detector that matches nothing returns the
         * object unchanged, with an empty type.
         */
        boolean isEmulator = false;
        String type = "";
    }
    
    /**
     * 通过构建属性检测模拟器
     */
    private static EmulatorInfo detectByBuildProps(String fingerprint, String manufacturer, 
                                                  String model, String device, String product) {
        // All four tests below run without an early return, so when several match, the last
        // matching test sets the type. Example: a fingerprint containing test-keys plus a model
        // that passes the final equality test ends with that final test's label, not the generic
        // one set first.
        EmulatorInfo info = new EmulatorInfo();

        // 检查是否为模拟器的特征字符串
        if (fingerprint.contains("test-keys") || fingerprint.contains("vbox")) {
            info.isEmulator = true;
            info.type = "通用模拟器";
        }

        // The manufacturer must match exactly, while the model is compared ignoring case.
        if ("Tencent".equals(manufacturer) || "tencent".equalsIgnoreCase(model)) {
            info.isEmulator = true;
            info.type = "腾讯手游助手";
        }

        // Each clause is a case-sensitive substring test. A product of sdk_gphone_x86, for
        // example, passes the last clause even when the model contains neither word.
        if (model.contains("sdk") || model.contains("emulator") ||
            device.contains("generic") || product.contains("sdk")) {
            info.isEmulator = true;
            info.type = "SDK模拟器";
        }

        if ("MuMu".equals(model)) {
            info.isEmulator = true;
            info.type = "MuMu模拟器";
        }

        return info;
    }
    
    /**
     * 通过应用包名检测模拟器
     */
    private static EmulatorInfo detectByPackages(Context context) {
        // Vendors are checked in this order and the first hit returns. The reported type therefore
        // names the earliest vendor found, even when packages from several vendors are installed.
        EmulatorInfo info = new EmulatorInfo();
        PackageManager pm = context.getPackageManager();

        // 检查MuMu模拟器
        String mumuType = detectMuMuEmulator(pm);
        if (mumuType != null) {
            info.isEmulator = true;
            info.type = mumuType;
            return info;
        }
        
        // 检查夜神模拟器
        if (anyPackageInstalled(pm, NOX_PACKAGES)) {
            info.isEmulator = true;
            info.type = "夜神模拟器";
            return info;
        }
        
        // 检查蓝叠模拟器
        if (anyPackageInstalled(pm, BLUESTACKS_PACKAGES)) {
            info.isEmulator = true;
            info.type = "蓝叠模拟器";
            return info;
        }
        
        // 检查逍遥模拟器
        String xiaoyaoType = detectXiaoYaoEmulator(pm);
        if (xiaoyaoType != null) {
            info.isEmulator = true;
            info.type = xiaoyaoType;
            return info;
        }
        
        // 检查雷电模拟器
        String leidianType = detectLeiDianEmulator(pm);
        if (leidianType != null) {
            info.isEmulator = true;
            info.type = leidianType;
            return info;
        }
        
        // 检查腾讯模拟器
        if (anyPackageInstalled(pm, TENCENT_PACKAGES)) {
            info.isEmulator = true;
            info.type = "腾讯手游助手";
            return info;
        }
        
        // 检查其他模拟器
        if (anyPackageInstalled(pm, OTHER_EMULATOR_PACKAGES)) {
            info.isEmulator = true;
            info.type = "其他模拟器";
            return info;
        }

        return info;
    }
    
    /**
     * 检测MuMu模拟器
     */
    private static String detectMuMuEmulator(PackageManager pm) {
        // Only these two packages are probed here, not the whole vendor list. Either one alone
        // yields a type; when both are present, only the store package's label is read.
        boolean hasMumuStore = isPackageInstalled(pm, "com.mumu.store");
        boolean hasIOKKZS = isPackageInstalled(pm, "io.kkzs");
        
        if (hasMumuStore || hasIOKKZS) {
            try {
                if (hasMumuStore) {
                    String checkLabel = getAppName(pm, "com.mumu.store");
                    if (MUMU_STORE_NAME.equals(checkLabel)) {
                        return "MuMu模拟器";
                    }
                } else if (hasIOKKZS) {
                    String checkLabel = getAppName(pm, "io.kkzs");
                    if (MUMU_KK_NAME.equals(checkLabel)) {
                        return "MuMu模拟器";
                    }
                }
                return "MuMu模拟器"; // 即使无法获取应用名称，但包名匹配就返回MuMu
            } catch (Exception e) {
                Log.e(TAG, "Error getting MuMu app name", e);
                return "MuMu模拟器"; // 出现异常时，如果包名匹配也返回MuMu
            }
        }
        
        return null;
    }
    
    /**
     * 检测逍遥模拟器
     */
    private static String detectXiaoYaoEmulator(PackageManager pm) {
        // When both packages are installed, only the market package's label is read; either
        // package on its own is enough to yield the type.
        boolean hasMarket = isPackageInstalled(pm, "com.microvirt.market");
        boolean hasGuide = isPackageInstalled(pm, "com.microvirt.guide");
        
        if (hasMarket || hasGuide) {
            try {
                if (hasMarket) {
                    String checkLabel = getAppName(pm, "com.microvirt.market");
                    if (XIAOYAO_MARKET_NAME.equals(checkLabel)) {
                        return "逍遥模拟器";
                    }
                } else if (hasGuide) {
                    String checkLabel = getAppName(pm, "com.microvirt.guide");
                    if (XIAOYAO_GUIDE_NAME.equals(checkLabel)) {
                        return "逍遥模拟器";
                    }
                }
                return "逍遥模拟器"; // 即使无法获取应用名称，但包名匹配就返回逍遥模拟器
            } catch (Exception e) {
                Log.e(TAG, "Error getting XiaoYao app name", e);
                return "逍遥模拟器"; // 出现异常时，如果包名匹配也返回逍遥模拟器
            }
        }
        
        return null;
    }
    
    /**
     * 检测雷电模拟器
     */
    private static String detectLeiDianEmulator(PackageManager pm) {
        // The game-center package is tried first and its label is read. The two packages checked
        // after it are accepted on presence alone.
        if (isPackageInstalled(pm, "com.android.flysilkworm")) {
            try {
                String checkLabel = getAppName(pm, "com.android.flysilkworm");
                if (LEIDIAN_CENTER_NAME.equals(checkLabel)) {
                    return "雷电模拟器";
                }
                return "雷电模拟器"; // 即使应用名称不匹配，但包名匹配就返回雷电模拟器
            } catch (Exception e) {
                Log.e(TAG, "Error getting LeiDian app name", e);
                return "雷电模拟器"; // 出现异常时，如果包名匹配也返回雷电模拟器
            }
        }
        
        if (isPackageInstalled(pm, "com.android.ldmnq") || 
            isPackageInstalled(pm, "com.lody.whale")) {
            return "雷电模拟器";
        }
        
        return null;
    }
    
    /**
     * 通过系统特征检测模拟器
     */
    private static EmulatorInfo detectBySystemFeatures(Context context) {
        EmulatorInfo info = new EmulatorInfo();
        
        // 检查能否解析拨号Intent
        if (canResolveIntent(context)) {
            // 结果暂未使用
        }
        
        // 检查CPU架构
        String cpuAbi = getCpuAbi();
        if (cpuAbi != null && cpuAbi.contains("x86")) {
            if (cpuAbi.contains("arm")) {
                // 结果暂未使用
            }
        }

        return info;
    }
    
    /**
     * 检查是否有任一包名安装
     */
    private static boolean anyPackageInstalled(PackageManager pm, List<String> packages) {
        // Stops at the first installed package; an empty list returns false.
        for (String packageName : packages) {
            if (isPackageInstalled(pm, packageName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 检查包是否安装
     */
    private static boolean isPackageInstalled(PackageManager pm, String packageName) {
        // Null or empty names return false without calling PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        
        try {
            // Flag 0 asks for no extra package detail. Only whether a result comes back matters,
            // and a missing package surfaces as NameNotFoundException.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * 获取应用名称
     */
    private static String getAppName(PackageManager pm, String packageName) {
        try {
            // Returns null when the package is absent, and the callers' equals checks treat null
            // as a label that does not match.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 检查是否可以解析指定的Intent
     */
    private static boolean canResolveIntent(Context context) {
        try {
            // Builds a dial intent for a fixed number. resolveActivity returns null when no
            // installed activity can handle it, which this method reports as false.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456"));
            return intent.resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            Log.e(TAG, "Error checking intent resolution", e);
            return false;
        }
    }
    
    /**
     * 获取CPU ABI信息
     */
    private static String getCpuAbi() {
        // From API 21 the first SUPPORTED_ABIS entry is the device's preferred ABI; older releases
        // fall back to the single CPU_ABI field. An empty array gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            return abis != null && abis.length > 0 ? abis[0] : null;
        } else {
            return Build.CPU_ABI;
        }
    }
    
    /**
     * 获取模拟器详细信息
     */
    public static String getEmulatorDetail(Context context) {
        // Unlike isEmulator, this runs all three detectors every time, so packages are queried
        // even when the Build check already matched. Any exception yields the literal empty JSON
        // object.
        try {
            JSONObject obj = new JSONObject();
            
            // 设备信息
            obj.put("model", Build.MODEL);
            obj.put("manufacturer", Build.MANUFACTURER);
            obj.put("fingerprint", Build.FINGERPRINT);
            obj.put("brand", Build.BRAND);
            obj.put("device", Build.DEVICE);
            obj.put("product", Build.PRODUCT);
            obj.put("cpu_abi", getCpuAbi());
            obj.put("sdk_int", Build.VERSION.SDK_INT);
            
            // 检测结果
            EmulatorInfo buildInfo = detectByBuildProps(Build.FINGERPRINT, Build.MANUFACTURER, 
                                                        Build.MODEL, Build.DEVICE, Build.PRODUCT);
            EmulatorInfo packageInfo = detectByPackages(context);
            EmulatorInfo systemInfo = detectBySystemFeatures(context);
            
            // Each flag is recorded on its own, so more than one detector can show true.
            obj.put("build_detect", buildInfo.isEmulator);
            obj.put("package_detect", packageInfo.isEmulator);
            obj.put("system_detect", systemInfo.isEmulator);
            
            // Picks the type with the same precedence isEmulator uses: build first, then package,
            // then system.
            if (buildInfo.isEmulator) {
                obj.put("emulator_type", buildInfo.type);
                obj.put("detect_method", "build");
            } else if (packageInfo.isEmulator) {
                obj.put("emulator_type", packageInfo.type);
                obj.put("detect_method", "package");
            } else if (systemInfo.isEmulator) {
                obj.put("emulator_type", systemInfo.type);
                obj.put("detect_method", "system");
            } else {
                obj.put("emulator_type", "none");
                obj.put("detect_method", "none");
            }
            
            return obj.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error getting emulator detail", e);
            return "{}";
        }
    }
}
