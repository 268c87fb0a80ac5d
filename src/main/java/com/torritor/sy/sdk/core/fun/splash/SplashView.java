/*
 * Puts a splash layout over the whole window decor and removes it after SHOW_MILLIS through the UI
 * handler.
 */
package com.torritor.sy.sdk.core.fun.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

/**
 * 闪屏：盖在界面之上，片刻后移除
 */
public final class SplashView {
    public static final long SHOW_MILLIS = 1500;

    public static void show(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View splash = activity.getLayoutInflater().inflate(R.layout.sy_splash_view, decor, false);
        // Clickable, so touches are taken by the splash instead of reaching the game underneath.
        splash.setClickable(true);
        decor.addView(splash);
        // The 1500 ms delay means the splash stays for 1.5 seconds.
        SyHandler.getUi().postDelayed(() -> decor.removeView(splash), SHOW_MILLIS);
    }
}
