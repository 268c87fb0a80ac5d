/*
 * Builds its view in code rather than from a layout: a white FrameLayout with a centered
 * ProgressBar.
 */
package com.torritor.sy.sdk.core.web;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 页面加载完成前覆盖在 Web 容器上的加载界面
 */
public class LoadingFragment extends SyBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The opaque background hides the half-loaded page underneath.
        root.setBackgroundColor(Color.WHITE);
        // Clickable so touches stop at the overlay and do not reach the web page beneath it.
        root.setClickable(true);
        root.addView(new ProgressBar(inflater.getContext()),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }
}
