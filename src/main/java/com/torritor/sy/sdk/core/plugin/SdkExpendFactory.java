/*
 * Lifecycle contract for SDK extension plugins: a utility-factory setter plus application, init,
 * resume and pause hooks.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.factory.UtilFactory;

/**
 * SDK 扩展插件：由 SDK 交给工具工厂并转发生命周期
 */
public interface SdkExpendFactory {

    void setUtilFactory(UtilFactory utilFactory);

    void initApplication(Application application);

    void init(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);
}
