/*
 * Manages one float-ball view added to the activity's content frame and tracked through a weak
 * reference, so this class does not keep the view alive. show proceeds only when both the enable
 * switch and the page-supplied status are true, and it removes any earlier view first; setEnable
 * and setShowStatus dismiss the ball as soon as either is turned off. isShowing counts the ball as
 * visible only while its view is attached to a parent, and bubble writes its text into that same
 * view.
 */
package com.torritor.sy.sdk.core.fun.floatball;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.lang.ref.WeakReference;

/**
 * 悬浮球：显示在游戏界面左侧，点击打开悬浮球功能页（FLOAT_BALL_FUN）；气泡显示在球旁边
 */
public class FloatBall {
    private final UtilFactory util;
    /** 功能开关（静默登录时关闭） */
    private volatile boolean enable = true;
    /** 页面下发的显示状态 */
    private volatile boolean showStatus = true;
    /**
     * Never null: dismiss swaps in an empty reference, so get() can always be called.
     */
    private WeakReference<View> viewRef = new WeakReference<>(null);

    public FloatBall(UtilFactory util) {
        this.util = util;
    }

    public void show(Activity activity) {
        if (!enable || !showStatus) return;
        // Removes any earlier ball so repeated calls, including those from onConfigurationChanged,
        // never stack two views.
        dismiss();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Inflating against the parent with attachToRoot false lets layout params resolve, while
        // addView below does the attaching.
        View view = activity.getLayoutInflater().inflate(R.layout.sy_float_ball, content, false);
        view.findViewById(R.id.sy_float_ball_icon).setOnClickListener(v ->
                ThirdApplicationContainerActivity.load(activity, new LoadConfig(util.config().webUrl().get(URLType.FLOAT_BALL_FUN_URL))));
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        viewRef = new WeakReference<>(view);
    }

    public void dismiss() {
        View view = viewRef.get();
        // Detaches only if the view is still attached; a removed or collected view needs nothing.
        if (view != null && view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        viewRef = new WeakReference<>(null);
    }

    public boolean isShowing() {
        View view = viewRef.get();
        return view != null && view.getParent() != null;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (!enable) dismiss();
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
        if (!showStatus) dismiss();
    }

    /**
     * 屏幕方向等变化后在该界面重新放置悬浮球
     */
    public void onConfigurationChanged(Activity activity) {
        // Shows the ball again only if it is attached now, so a hidden ball stays hidden; show
        // still checks both switches.
        if (isShowing()) show(activity);
    }

    /**
     * 显示气泡文字；text 为 null 时隐藏气泡。返回气泡是否在显示
     */
    public boolean bubble(String text) {
        View view = viewRef.get();
        // With no view the text is dropped and false is returned, even for non-null text.
        if (view == null) return false;
        TextView bubble = view.findViewById(R.id.sy_float_bubble);
        bubble.setText(text);
        bubble.setVisibility(text == null ? View.GONE : View.VISIBLE);
        // The return value reflects the request to show text, not whether the ball is attached.
        return text != null;
    }
}
