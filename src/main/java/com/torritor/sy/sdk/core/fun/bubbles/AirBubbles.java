/*
 * Drives the float-ball bubble. start fetches the bubble config, and on success schedule sets up
 * one repeating task that posts check to the UI thread. Each check ends an expired bubble, skips
 * when the ball is hidden or when every configured id has been clicked, and calls show once the
 * interval since the last recorded show has passed; otherwise it sends countdown text to the
 * TimeListener. The last show time is stored in SharedPreferences, while config, task and
 * showUntil are shared by the response callback, the scheduler and UI-thread calls. stop cancels
 * the task and drops the config, so a later start fetches it again.
 */
package com.torritor.sy.sdk.core.fun.bubbles;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.floatball.FloatBall;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.api.SyApi;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigReq;
import com.torritor.sy.sdk.core.http.entity.SyBubbleConfigResp;
import com.torritor.sy.sdk.wx.BuildConfig;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 悬浮球气泡。取到配置（/game/sdk-float/bubble）后在调度线程池中轮询：延迟 3 秒开始，测试环境每 1 秒、
 * 线上环境每 10 秒一次；首次立即显示，之后距上次开始显示满间隔时间才再显示（显示中关闭 APP 也算一次）；
 * 配置的 id 都被点击过后不再显示。
 */
public class AirBubbles {
    public static final String SP = "sy-float-air-bubbles";
    public static final String KEY_LAST_SHOW = "last_show_time";
    private final UtilFactory util;
    private final FloatBall ball;
    /**
     * Null until a successful fetch and again after stop; it is volatile because the response
     * callback and stop write it while check and show read it.
     */
    private volatile SyBubbleConfigResp.FloatBubbleListDTO config;
    /**
     * Written only inside the synchronized schedule and stop, so at most one repeating task
     * exists.
     */
    private ScheduledFuture<?> task;
    /**
     * Epoch millis at which the current bubble should hide; 0 means no bubble is active.
     */
    private volatile long showUntil;
    private volatile TimeListener listener;

    public AirBubbles(UtilFactory util, FloatBall ball) {
        this.util = util;
        this.ball = ball;
    }

    public SyBubbleConfigResp.FloatBubbleListDTO config() {
        return config;
    }

    public void setTimeListener(TimeListener listener) {
        this.listener = listener;
    }

    /**
     * 没有配置时获取配置，取到后开始轮询
     */
    public void start() {
        // A loaded config means polling is already set up, so no second request is sent.
        if (config != null) return;
        util.create(ReqServer.SY_SERVER, SyApi.class)
                .getBubbleConfig(new SyBubbleConfigReq(util.appKey(), util.config().getUserId()))
                .enqueue(new EntityCallback<SyResp<SyBubbleConfigResp>>() {
                    @Override
                    public void onResponse(SyResp<SyBubbleConfigResp> resp) {
                        // Only ret 1 with non-null content and a bubble list is accepted; any
                        // other response leaves config null and starts no polling.
                        if (resp.getRet() == 1 && resp.getContent() != null && resp.getContent().getFloatBubbleList() != null) {
                            config = resp.getContent().getFloatBubbleList();
                            schedule();
                        }
                    }
                });
    }

    private synchronized void schedule() {
        // Keeps a late second response from creating another fixed-rate task.
        if (task != null) return;
        // Online means the debug config equals the build's default config; this picks a 10-second
        // period, and any other config gets 1 second.
        boolean online = BuildConfig.DEFAULT_CONFIG.equals(SyGlobalUtils.instance().getDebugConfig().getConfig().getConfig());
        // The first run comes after 3 seconds, and each tick posts check to the UI thread because
        // check changes the ball's views.
        task = util.async().getScheduled().scheduleAtFixedRate(() -> util.uiThread(this::check), 3, online ? 10 : 1, TimeUnit.SECONDS);
    }

    /**
     * 检查气泡状态，决定显示或隐藏，并发出倒计时文字
     */
    public void check() {
        // Reads the volatile field once, so a concurrent stop cannot null it partway through the
        // check.
        SyBubbleConfigResp.FloatBubbleListDTO config = this.config;
        if (config == null) {
            notifyTime("没有气泡配置");
            // With no config, a new fetch is attempted instead of any display decision.
            start();
            return;
        }
        long now = System.currentTimeMillis();
        // While a bubble is active it stays if time remains and the ball is attached; once it
        // expires or the ball is gone it is dismissed, and the checks below decide the next show.
        if (showUntil > 0) {
            if (now < showUntil && ball.isShowing()) {
                notifyTime(String.format(Locale.CHINA, "气泡显示中，剩余%d秒", seconds(showUntil - now)));
                return;
            }
            dismiss();
        }
        if (!ball.isShowing()) {
            notifyTime("悬浮球未显示");
            return;
        }
        // No more bubbles are offered once every configured id is in the stored clicked list.
        if (allClicked(config)) {
            notifyTime("气泡内容已全部查看");
            return;
        }
        long last = sp().getLong(KEY_LAST_SHOW, 0);
        // No stored time means show now; otherwise next = last + interval, e.g. last 1,000,000 ms
        // with intervalSeconds 60 gives 1,060,000 ms.
        long next = last == 0 ? now : last + config.getIntervalSeconds() * 1000L;
        if (now >= next) show();
        else notifyTime(String.format(Locale.CHINA, "距下次显示%d秒", seconds(next - now)));
    }

    public void show() {
        SyBubbleConfigResp.FloatBubbleListDTO config = this.config;
        if (config == null || !ball.isShowing()) return;
        long now = System.currentTimeMillis();
        // Set before drawing, so the next check counts down from now plus showSeconds.
        showUntil = now + config.getShowSeconds() * 1000L;
        // The start time is saved right away, so a show cut short by closing the app still counts
        // toward the interval.
        sp().edit().putLong(KEY_LAST_SHOW, now).apply();
        ball.bubble(config.getContent());
        notifyTime(String.format(Locale.CHINA, "气泡显示中，剩余%d秒", config.getShowSeconds()));
    }

    public void dismiss() {
        // Zeroing showUntil tells check that no bubble is active; bubble(null) hides the text.
        showUntil = 0;
        ball.bubble(null);
    }

    /**
     * 登出：停止轮询并丢弃配置
     */
    public synchronized void stop() {
        // cancel(false) does not interrupt a tick that is already running.
        if (task != null) task.cancel(false);
        task = null;
        config = null;
        dismiss();
    }

    private boolean allClicked(SyBubbleConfigResp.FloatBubbleListDTO config) {
        List<Integer> ids = config.getIds();
        // Without ids there is nothing to exhaust, so bubbles keep being offered.
        if (ids == null || ids.isEmpty()) return false;
        // Clicked ids are stored per user, under a key chosen by whether targetType is 2 or any
        // other value.
        String key = (config.getTargetType() == 2 ? "sy_float_bubble_click_voucher_id" : "sy_float_bubble_clcik_message_id") + util.config().getUserId();
        String clicked = util.activity().globalSP().getString(key, "");
        if (TextUtils.isEmpty(clicked)) return false;
        // The stored value is a JSON integer array, e.g. [3,5,7]; with configured ids [3,5],
        // containsAll returns true.
        List<Integer> list = util.gson().fromJson(clicked, new TypeToken<List<Integer>>() {}.getType());
        return list.containsAll(ids);
    }

    private SharedPreferences sp() {
        return util.activity().sp(SP);
    }

    private static long seconds(long millis) {
        // Rounds up to whole seconds: 1 ms gives 1, 1000 gives 1 and 1001 gives 2, so the
        // countdown never shows 0 while time remains.
        return (millis + 999) / 1000;
    }

    private void notifyTime(String text) {
        // Reads the volatile listener once, so a concurrent setTimeListener(null) cannot turn into
        // a null call.
        TimeListener l = listener;
        if (l != null) l.time(text);
    }

    public interface TimeListener {
        void time(String text);
    }
}
