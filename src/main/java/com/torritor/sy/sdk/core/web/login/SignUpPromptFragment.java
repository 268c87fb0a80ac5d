/*
 * Shows the new account's name and password and runs a deferred action once a fixed display time
 * has passed. start posts a timer on the shared main Handler. run executes the action at once if
 * the time is up, or stores it for the timer to run, so the action fires after the later of the
 * two.
 */
package com.torritor.sy.sdk.core.web.login;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SyBaseFragment;

/**
 * 注册成功提示：显示帐号和密码（页面截图已保存到相册），显示 SHOW_TIME 毫秒后执行 run 交给的操作
 */
public class SignUpPromptFragment extends SyBaseFragment {

    public static final long SHOW_TIME = 3000;
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";

    private boolean timeUp;
    private Runnable action;

    /**
     * The values go in the arguments Bundle so they survive fragment recreation.
     */
    public static SignUpPromptFragment create(String userName, String password) {
        SignUpPromptFragment fragment = new SignUpPromptFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putString(PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.WHITE);
        text.setTextColor(Color.BLACK);
        text.setTextSize(18);
        // Clickable so taps do not fall through to the views beneath.
        text.setClickable(true);
        text.setText(String.format("注册成功，帐号信息截图已保存到相册\n帐号：%s\n密码：%s",
                getArguments().getString(USER_NAME), getArguments().getString(PASSWORD)));
        return text;
    }

    /**
     * 开始计时
     */
    public void start() {
        SyHandler.getUi().postDelayed(() -> {
            timeUp = true;
            if (action != null) action.run();
        }, SHOW_TIME);
    }

    /**
     * 提示显示够时间后执行（已到时间则立即执行）
     */
    public void run(Runnable action) {
        // If run comes before start, the action waits for start's timer; if start is never called,
        // it never runs.
        if (timeUp) action.run();
        else this.action = action;
    }
}
