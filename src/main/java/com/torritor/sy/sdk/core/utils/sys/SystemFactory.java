/*
 * Contract for the SDK's system utilities: process exit, screen orientation and width, emulator
 * check, app install checks and APK install, network state and opening URLs as intents. The
 * install-permission and network checks answer through the nested callback interfaces instead of
 * return values.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.app.Activity;
import android.content.Context;

import java.io.File;

/**
 * 系统相关工具
 */
public interface SystemFactory {

    void constructorInit();

    /** 结束全部界面并退出进程 */
    void exitApp(Context context);

    boolean isLandscape(Context context);

    int screenWidthPixels(Context context);

    boolean isEmulator();

    void miuiBottomBarMake(Activity activity);

    boolean checkApplicationIsInstall(Context context, String packageName);

    String getSystemProperty(String key);

    @Deprecated
    boolean checkApplicationIsInstall(String packageName);

    void installApk(Activity activity, File file);

    void checkInstallPermission(Activity activity, CheckInstallResult result);

    boolean isNetwork();

    void checkNetWork(NetWorkListener listener);

    void invokeUrlToIntent(String url);

    interface CheckInstallResult {
        void install(boolean canInstall);
    }

    interface NetWorkListener {
        void result(boolean isNetwork);
    }
}
