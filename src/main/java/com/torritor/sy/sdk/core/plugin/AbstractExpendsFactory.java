/*
 * Base for SDK extension plugins. It stores the utility factory passed to setUtilFactory, exposes
 * shortcuts to its activity, base-info, application and Gson helpers, and gives every lifecycle
 * hook an empty body, so subclasses override only the hooks they need. A shared main-thread
 * Handler is available for posting UI work.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.torritor.sy.sdk.core.factory.ActivityFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;

/**
 * SDK 扩展插件的基类：持有工具工厂，生命周期默认不做任何事
 */
public abstract class AbstractExpendsFactory implements SdkExpendFactory {
    /**
     * Bound to the main looper and shared by every subclass, so posted work runs on the UI thread.
     */
    protected static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Set by setUtilFactory. Each helper below dereferences it and throws NullPointerException if
     * called before that.
     */
    protected UtilFactory utilFactory;

    @Override
    public void setUtilFactory(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    protected ActivityFactory activity() {
        return utilFactory.activity();
    }

    protected BaseMessageFactory base() {
        return utilFactory.base();
    }

    protected Application application() {
        return utilFactory.application();
    }

    protected Gson gson() {
        return utilFactory.gson();
    }

    /**
     * The four lifecycle hooks below do nothing unless overridden.
     */
    @Override
    public void initApplication(Application application) {
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }
}
