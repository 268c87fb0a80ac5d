/*
 * Lazily creates one shared main-looper Handler; synchronized so concurrent first calls cannot
 * build two instances.
 */
package com.torritor.sy.sdk.core.utils.sync;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler
 */
public final class SyHandler {
    private static Handler ui;

    public static synchronized Handler getUi() {
        if (ui == null) ui = new Handler(Looper.getMainLooper());
        return ui;
    }
}
