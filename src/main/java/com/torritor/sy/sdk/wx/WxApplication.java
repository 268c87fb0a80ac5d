/*
 * Application class that calls SyGlobalUtils initApplication once the base Application onCreate
 * has run.
 */
package com.torritor.sy.sdk.wx;

import android.app.Application;

import com.torritor.sy.sdk.core.SyGlobalUtils;

/**
 * 接入 SDK 的 Application：启动时初始化 SDK
 */
public class WxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SyGlobalUtils.instance().initApplication(this);
    }
}
