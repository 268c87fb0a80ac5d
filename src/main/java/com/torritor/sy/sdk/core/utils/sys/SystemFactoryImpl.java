/*
 * Provides the SDK's system helpers: screen queries, immersive full-screen, emulator detection,
 * installed-package checks, APK installation with the unknown-sources permission flow, network
 * checks and process exit. Installing is two steps the caller chains: checkInstallPermission
 * reports through CheckInstallResult, then installApk builds a view intent and launches it through
 * ActUtil. Network state lives in the volatile isNetwork field, which an async worker in
 * checkNetWork writes and isNetwork() reads. Exit finishes the calling activity, kills processes
 * named after the package, then calls System.exit.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorCheckUtil;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorUtils;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SystemFactoryImpl implements SystemFactory {

    /**
     * Supplies the application context, activity meta-data and the async executor used by several
     * methods below.
     */
    private final UtilFactory utilFactory;
    /**
     * Combined flag set, tried as the last attempt in checkHarmonyOsPackage after each single flag
     * has failed.
     */
    private static final int BASIC_FLAGS = PackageManager.GET_ACTIVITIES |
            PackageManager.GET_RECEIVERS |
            PackageManager.GET_SERVICES;
    /**
     * Starts true, so the device reads as online until a check finishes. A worker thread writes it
     * and the caller's thread reads it; volatile makes the write visible.
     */
    private volatile boolean isNetwork = true;
    public static final String TAG = "sy-sys";

    public SystemFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
    }

    @Override
    public void exitApp(Context context) {
        // Activities are finished first because the process ends inside Exit.exitGameProcess, so
        // nothing placed after that call would run.
        SyGlobalUtils.event().finishAllActivity();
        // 退出进程
        Exit.exitGameProcess(context);
    }

    @Override
    public boolean isLandscape(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A square screen counts as portrait; for example 1080x2340 gives false.
        return dm.widthPixels > dm.heightPixels;
    }

    @Override
    public int screenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean isEmulator() {
        try {
            // The callback is empty and only the returned boolean is used; any exception falls
            // back to the EmulatorUtils check.
            return EmulatorCheckUtil.getSingleInstance().readSysProperty(SyGlobalUtils.syUtil().application(), isEmulator -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
            return EmulatorUtils.isEmulator(SyGlobalUtils.syUtil().application());
        }
    }

    /**
     * 切换到沉浸式全屏，隐藏状态栏与底部导航栏；Android P 及以上允许内容延伸到刘海区域
     */
    @Override
    public void miuiBottomBarMake(Activity activity) {
        try {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // layoutInDisplayCutoutMode exists only from API 28, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测应用程序是否已安装（新方法，兼容鸿蒙系统）
     * 
     * @param context     Android上下文
     * @param packageName 应用包名
     * @return 是否已安装
     */
    @Override
    public boolean checkApplicationIsInstall(Context context, String packageName) {
        // Null or empty names return false before PackageManager is queried.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // 首先使用传统方法检查
        if (checkPackageInstalled(context, packageName)) {
            return true;
        }

        // 如果传统方法检查失败，再检查是否为鸿蒙系统
        if (isHarmonyOs()) {
            // 鸿蒙系统特殊处理逻辑
            return checkHarmonyOsPackage(context, packageName);
        }

        return false;
    }

    /**
     * 使用PackageManager检查包是否安装
     */
    private boolean checkPackageInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 only tests existence; NameNotFoundException means absent, while other
            // exceptions propagate to the caller.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检查是否为鸿蒙系统
     */
    private boolean isHarmonyOs() {
        try {
            // 鸿蒙系统属性判断
            String harmonyOsVersion = getSystemProperty("hw_sc.build.platform.version");
            // The property must be non-empty and contain "HarmonyOS". getSystemProperty returns
            // null for an empty value, which isEmpty also covers.
            return !TextUtils.isEmpty(harmonyOsVersion) && harmonyOsVersion.contains("HarmonyOS");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 鸿蒙系统特殊包检查处理
     */
    private boolean checkHarmonyOsPackage(Context context, String packageName) {
        // 尝试使用不同的标志组合
        int[] flags = {
                PackageManager.GET_ACTIVITIES,
                PackageManager.GET_SERVICES,
                PackageManager.GET_RECEIVERS,
                BASIC_FLAGS
        };

        // The first flag whose lookup succeeds returns true. Only NameNotFoundException is caught,
        // so other exceptions end the loop and propagate.
        for (int flag : flags) {
            try {
                context.getPackageManager().getPackageInfo(packageName, flag);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 继续尝试其他标志
            }
        }

        return false;
    }

    /**
     * 获取系统属性
     */
    @Override
    public String getSystemProperty(String key) {
        String value = null;
        try {
            // SystemProperties is a hidden API reached by reflection. Any failure, such as a
            // missing class or method, leaves value null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            Object result = method.invoke(null, key);
            if (null != result) {
                value = (String) result;
            }
        } catch (Exception e) {
            // 忽略异常
        }
        // An empty result is normalized to null, so callers only need a null test.
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * 保留原有方法以兼容性
     */
    @Deprecated
    @Override
    public boolean checkApplicationIsInstall(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            // Uses the application context from utilFactory rather than a caller's context, and
            // getApplicationInfo instead of getPackageInfo.
            PackageManager packageManager = utilFactory.application().getPackageManager();
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when the package declares a launchable activity; any exception counts as
     * not found.
     */
    private boolean safeCheckByLaunchIntent(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getLaunchIntentForPackage(packageName) != null;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public void installApk(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", "");
        Application app = SyGlobalUtils.syUtil().application();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            Uri contentUri = FileProvider.getUriForFile(app, app.getPackageName() + ".xxxxx.sy.fileprovider", file);
            Log.d(TAG, "installApk: " + contentUri.toString());
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // Lets the installer app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
        }
        Log.d(TAG, "installApk: 调起安装 " + file.getAbsolutePath());
        install(activity, intent);
    }

    private void install(Activity activity, Intent intent) {
        // The result is only logged; the caller receives no install outcome.
        ActUtil.startActivityForResult(activity, intent, (resultCode, data) -> {
            String dataText = "";
            if (data != null) {
                dataText = data.toString();
            }
            Log.d(TAG, String.format("install apk result : %d %s", resultCode, dataText));
        });
    }

    @Override
    public void checkInstallPermission(Activity activity, CheckInstallResult result) {
        // The whole check runs on the UI thread. In the branches that answer immediately,
        // result.install is called there.
        SyGlobalUtils.syUtil().uiThread(() -> {
            // 是否具有安装未知应用的权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 检查是否获得安装权限
                Application app = utilFactory.application();
                // canRequestPackageInstalls exists from API 26. Below that no runtime check is
                // made, and result.install receives true.
                boolean canInstall = app.getPackageManager().canRequestPackageInstalls();
                if (!canInstall) {
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    ActUtil.startActivityForResult(activity,
                            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI),
                            (resultCode, data) -> {
                                Log.d(TAG, "installApk: " + resultCode);
                                // The permission is read again after the settings screen returns
                                // rather than inferred from resultCode.
                                boolean granted = activity.getPackageManager().canRequestPackageInstalls();
                                if (granted) {
                                    // 有权限 继续安装
                                    result.install(true);
                                } else {
                                    Toast.makeText(activity, "需要给予安装权限，才能安装APP", Toast.LENGTH_SHORT).show();
                                    result.install(false);
                                }
                            });
                } else {
                    result.install(true);
                }
            } else {
                result.install(true);
            }
        });
    }

    @Override
    @SyLifecycle(SyLifeType.initActivity)
    public boolean isNetwork() {
        // The listener is empty, so the call only starts an async refresh of the field. The value
        // returned below is whatever an earlier check left, or true if no check has finished.
        checkNetWork(new NetWorkListener() {
            @Override
            public void result(boolean isNetwork) {

            }
        });
        return isNetwork;
    }

    @Override
    public void checkNetWork(NetWorkListener listener) {
        // Only the exact meta-data value "false" disables the check; a missing key defaults to
        // "true". When disabled, the listener gets true at once on the calling thread and the
        // field is left unchanged.
        String switchStr = utilFactory.activity().getMetaData(CHECK_NET_SWITCH, "true");
        if ("false".equals(switchStr)) {
            Log.d(TAG, "checkNetWork: 关闭网络检查");
            listener.result(true);
        } else {
            Log.d(TAG, "checkNetWork: 检查网络");
            utilFactory.async().submit(() -> {
                try {
                    // On an exception the field keeps its previous value, which is then reported.
                    isNetwork = NetworkUtils.isAvailable();
                } catch (Exception e) {
                }
                Log.d(TAG, "checkNetWork: 网络状态(" + isNetwork + ")");
                // The listener runs on the UI thread after the worker has updated the field.
                utilFactory.async().uiThread(() -> {
                    listener.result(isNetwork);
                });
            });
        }
    }

    /**
     * 打开其他app相关浏览器
     *
     * @param url 地址
     */
    @Override
    public void invokeUrlToIntent(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the activity is started from the Application context
            // rather than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            utilFactory.application().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "请求链接错误: " + e.getMessage());
        }
    }


    /**
     * Manifest meta-data key read by checkNetWork; the value "false" turns off the network check.
     */
    public static final String CHECK_NET_SWITCH = "sy_check_net_switch";

    /**
     * Static helpers that end the app: they collect the package's process ids, finish the calling
     * activity, kill those processes and exit.
     */
    public static final class Exit {

        /**
         * 获取游戏进程ids
         *
         * @param context 上下文对象
         * @return 游戏进程ids
         */
        private static List<Integer> getGameProcessId(Context context) {
            List<Integer> ids = new ArrayList<>();
            Iterator<ActivityManager.RunningAppProcessInfo> infos = getRunningAppProcessInfos(context);
            if (null != infos) {
                final String packageName = context.getPackageName();
                ActivityManager.RunningAppProcessInfo info;
                while (infos.hasNext()) {
                    info = infos.next();
                    // Exact match on the package name. A process such as "com.x:remote" is not
                    // collected.
                    if (info.processName.equals(packageName)) {
                        ids.add(info.pid);
                    }
                }
            }
            return ids;
        }

        /**
         * 获取可用进程集合
         *
         * @param context 上下文对象
         * @return 进程集合
         */
        private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
            // When interception is on, an empty iterator yields no pids, but the exit still
            // proceeds.
            if (AppMarket.isReadSystemParamsIntercept()) {
                return Collections.emptyIterator();
            }
            List<ActivityManager.RunningAppProcessInfo> infos =
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                            .getRunningAppProcesses();
            // Returns null for both a null and an empty list; getGameProcessId treats null as no
            // processes.
            if (null == infos || infos.isEmpty()) {
                return null;
            }
            return infos.iterator();
        }

        public static void exitGameProcess(Context context) {
            try {
                List<Integer> ids = getGameProcessId(context);
                // Only an Activity context is finished here; other context types skip this step.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (!activity.isFinishing()) activity.finish();
                }
                for (int id : ids) {
                    // Pid 0 is skipped. Killing this app's own pid can end the process before
                    // System.exit is reached.
                    if (0 != id) android.os.Process.killProcess(id);
                }
                // Exits with status 0. Any exception in these steps is swallowed, and the method
                // then returns normally.
                System.exit(0);
            } catch (Exception ignored) {
            }
        }

    }
}
