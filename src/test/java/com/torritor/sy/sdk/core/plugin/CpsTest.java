/*
 * Drives CPS reporting end to end through the CpsTt channel. The demo activity and the login web
 * page trigger reports, and the test checks the requests received by the test server, the shared
 * preference queues and the AppLog events. Before each test the Cps singleton and the user are
 * cleared, and the SDK's scheduler is swapped for a recording proxy, so periodic work runs only
 * when advance moves the fake clock. After each test a real two-thread pool is put back.
 */
package com.torritor.sy.sdk.core.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.bytedance.applog.AppLog;
import com.torritor.stub.server.CpsEndpoints;
import com.torritor.stub.server.LoginEndpoints;
import com.torritor.stub.server.PlatformServer;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.AsyncFactory;
import com.torritor.sy.sdk.core.fun.pay.PayInfo;
import com.torritor.sy.sdk.core.http.entity.AdReportCheckMessage;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsInvocationHandler;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.MoneyType;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebTestBase;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.demo.lib.R;
import com.torritor.sy.yw.sdk.channel.cps.tt.CpsTt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** CPS reporting through the CpsTt channel, against the platform stand-in. */
public class CpsTest extends WebTestBase {
    /** Scheduled tasks (due ms, period ms, task): the test moves the clock instead of waiting. */
    private final List<Object[]> tasks = new ArrayList<>();
    /**
     * Fake clock in milliseconds; it starts at 0 for each test instance, and only advance changes
     * it.
     */
    private long now;

    @Before
    public void freshCpsAndClock() throws Exception {
        set(Cps.class, null, "instance", null);
        SyGlobalUtils.config().clearUser();
        ScheduledExecutorService old = SyGlobalUtils.syUtil().async().getScheduled();
        // The old scheduler is stopped so its pending tasks cannot fire during this test.
        old.shutdownNow();
        set(AsyncFactory.class, SyGlobalUtils.syUtil().async(), "scheduled", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ScheduledExecutorService.class}, (p, m, a) -> {
                    // Only schedule* calls are recorded; other methods, such as shutdown, get
                    // false when they return boolean and null otherwise.
                    if (!m.getName().startsWith("schedule")) return m.getReturnType() == boolean.class ? false : null;
                    TimeUnit unit = (TimeUnit) a[a.length - 1];
                    // Stores the due time as now plus the delay. For the four-argument fixed-rate
                    // or fixed-delay forms it also stores the period; the three-argument schedule
                    // gets period 0, meaning run once.
                    tasks.add(new Object[]{now + unit.toMillis((Long) a[1]), a.length == 4 ? unit.toMillis((Long) a[2]) : 0L, a[0]});
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ScheduledFuture.class}, (p2, m2, a2) -> false);
                }));
    }

    @After
    public void realScheduler() throws Exception {
        set(AsyncFactory.class, SyGlobalUtils.syUtil().async(), "scheduled", Executors.newScheduledThreadPool(2));
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Moves the clock by ms, running every task that falls due (in due order), then idles. */
    private void advance(long ms) {
        now += ms;
        // Repeatedly takes the earliest task due by now, so a task due at 0 with period 1000 runs
        // four times on advance(3000) from 0, for due times 0, 1000, 2000 and 3000.
        for (Object[] next; (next = tasks.stream().filter(t -> (long) t[0] <= now).min((x, y) -> Long.compare((long) x[0], (long) y[0])).orElse(null)) != null; ) {
            // The due time is moved before the task runs, so a one-shot task becomes
            // Long.MAX_VALUE and never runs twice, and tasks scheduled by the run join the same
            // loop.
            next[0] = (long) next[1] > 0 ? (long) next[0] + (long) next[1] : Long.MAX_VALUE;
            ((Runnable) next[2]).run();
        }
        idle();
    }

    private PlatformServer.Request got(String path) {
        // Returns the latest request to that path, or null if none arrived.
        return server.received().stream().filter(r -> r.path.equals(path)).reduce((a, b) -> b).orElse(null);
    }

    private SharedPreferences sp(String name) {
        return SyGlobalUtils.syUtil().activity().sp(name);
    }

    private String lastEvent() {
        List<String> events = AppLog.events();
        // Returns an empty string rather than null, so startsWith and contains checks simply fail.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** MainActivity up, activation through, then the login page registers and logs user 7 in. */
    private void login() {
        main();
        assertTrue(await(() -> log(CpsTt.TAG, "report media init") != null));
        click(R.id.btn_login);
        SDKWebView web = web(open(LoginRegisterActivity.class, shadowOf(main).getNextStartedActivity()));
        loaded(web);
        // The first call registers user 7, producing the register reports; the second completes
        // the login with a session obtained from the test server.
        call(web, "registScreenShotingFunction", "{\"userId\":7,\"userName\":\"userA\",\"password\":\"\"}");
        call(web, "registLoginVerifySuccessFunction", "{\"sessionId\":\"" + LoginEndpoints.login(server, 7, "userA")
                + "\",\"accessToken\":\"t\",\"userId\":7,\"userName\":\"userA\",\"activityLink\":{}}");
    }

    @Test
    public void initReportsActivationThroughTheChannel() {
        main();
        // CPS_ACTIVE in the global preferences marks activation as reported.
        assertTrue(await(() -> SyGlobalUtils.syUtil().activity().globalSP().getBoolean(Cps.CPS_ACTIVE, false)));
        // Activation is checked as report type 6 for media source 5, and its SDK log goes to
        // /sdk/log/2/6.
        assertEquals("6", got("/sdk/report/check").param("type"));
        assertEquals("5", got("/sdk/report/check").param("media_source"));
        assertNotNull(got("/sdk/log/2/6"));
        assertTrue(await(() -> log(CpsTt.TAG, "report media init") != null));
    }

    @Test
    public void registerAndLoginReachTheChannelAndTheSdkLog() {
        login();
        // Register and login give SDK logs 2/1 and 2/2, and the last check is type 2.
        assertTrue(await(() -> got("/sdk/log/2/1") != null && got("/sdk/log/2/2") != null));
        assertEquals("2", got("/sdk/report/check").param("type"));
        assertTrue(await(() -> lastEvent().startsWith("register {method=wechat")));
        // The channel sets AppLog's user id to the logged-in user 7.
        assertEquals("7", AppLog.getUserUniqueID());
        assertEquals("7", got("/sdk/log/2/1").param("user_id"));
    }

    @Test
    public void aRefusedCheckSkipsTheChannelButTheSdkLogGoes() {
        main();
        assertTrue(await(() -> log(CpsTt.TAG, "report media init") != null));
        // The check endpoint now answers false for every request.
        server.give(CpsEndpoints.CAN_REPORT, (Predicate<PlatformServer.Request>) r -> false);
        int events = AppLog.events().size();
        Cps.singleInstance().registerSuccess(new CpsRegisterSuccess(9, "u", "5", null));
        assertTrue(await(() -> got("/sdk/log/2/2") != null && log("sy-sdkReport", "canReport is false") != null));
        // Idling lets any remaining async work finish, so an unchanged event count shows the
        // channel sent nothing.
        idle();
        assertEquals(events, AppLog.events().size());
    }

    @Test
    public void paySuccessButtonQueuesTheOrderAndPollingSendsIt() {
        login();
        advance(0);
        click(R.id.btn_pay_success_report);
        // The order waits in the cps_order_info preferences until polling sends it.
        assertTrue(await(() -> !sp("cps_order_info").getAll().isEmpty() && got("/sdk/log/2/3") != null));
        PlatformServer.Request check = got("/sdk/report/check");
        assertEquals("3", check.param("type"));
        // The check carries the price as yuan with four decimals: 1.0000 for the 100 fen given.
        assertEquals("1.0000", check.param("price"));
        String order = check.param("extra_id");
        assertTrue(got("/sdk/log/2/3").param("content").contains("\\\"type\\\":\\\"元:\\\""));
        // sy_pay_msg keeps the fen price given, next to the converted yuan value
        assertTrue(got("/sdk/log/2/3").param("content").contains("\\\"value\\\":\\\"1.0000\\\",\\\"original_fen\\\":\\\"100\\\""));
        // Moving the clock 60 seconds lets the polling task send the queued order to
        // /cps_report_log and empty the queue; the price there is 1, not 1.0000.
        advance(60_000);
        assertTrue(await(() -> got("/cps_report_log") != null));
        assertEquals(order, got("/cps_report_log").param("orderSn"));
        assertEquals("1", got("/cps_report_log").param("price"));
        assertEquals("demoappkey1001", got("/cps_report_log").param("appkey"));
        // The channel's AppLog purchase event carries amount 1.
        assertTrue(lastEvent().contains("currency_amount=1"));
        assertTrue(sp("cps_order_info").getAll().isEmpty());
    }

    @Test
    public void aRefusedPayCheckQueuesNothingButAFailedOneQueues() {
        login();
        server.give(CpsEndpoints.CAN_REPORT, (Predicate<PlatformServer.Request>) r -> false);
        click(R.id.btn_pay_success_report);
        // Waits for the refused check's answer before testing that nothing was queued.
        assertTrue(await(() -> log("sy-sdkReport", "onResponse(PAY_MONEY)") != null));
        assertTrue(sp("cps_order_info").getAll().isEmpty());
        // A check that fails with an exception, unlike one answered false, still queues the order.
        server.give(CpsEndpoints.CAN_REPORT, (Predicate<PlatformServer.Request>) r -> {
            throw new IllegalStateException("ad server down");
        });
        click(R.id.btn_pay_success_report);
        assertTrue(await(() -> sp("cps_order_info").getAll().size() == 1));
    }

    @Test
    public void patchOrderReReportsOneOrderPerInterval() {
        // The test server reports two already paid orders, of 600 and 1200, for user 7.
        server.give(CpsEndpoints.PAID_ORDERS, Arrays.asList(
                Map.of("user_id", 7, "order_sn", "P1", "money", 600, "goods_id", "g1", "goods_name", "gold"),
                Map.of("user_id", 7, "order_sn", "P2", "money", 1200, "goods_id", "g2", "goods_name", "gems")));
        login();
        advance(0);
        assertTrue(await(() -> got("/patch_log") != null));
        // Both orders are logged together, in list order, before any of them is re-reported.
        assertEquals("patchSize:2;patchOrder:P1#P2#", got("/patch_log").param("body"));
        advance(1000);
        // One second later only P1 is re-reported, its 600 converted to amount 6 and marked
        // autoReport in SDK log 2/3.
        assertTrue(lastEvent().contains("content_id=g1") && lastEvent().contains("currency_amount=6"));
        assertTrue(await(() -> got("/sdk/log/2/3") != null));
        assertEquals("P1", got("/sdk/log/2/3").param("data"));
        assertTrue(got("/sdk/log/2/3").param("content").contains("\"autoReport\":\"1\""));
        advance(1000);
        // After another second the last event is still g1, and P2 stays in the stored patch list.
        assertTrue(lastEvent().contains("content_id=g1"));
        assertTrue(sp("ad_pay_again_key").getString("ad_patch_order_list", "").contains("\"order_sn\":\"P2\""));
    }

    @Test
    public void legacyOrderCheckLogsTheQueuedOrders() {
        login();
        click(R.id.btn_pay_success_report);
        assertTrue(await(() -> !sp("cps_order_info").getAll().isEmpty()));
        String order = got("/sdk/report/check").param("extra_id");
        Cps.singleInstance().checkLegacyOrder();
        assertTrue(await(() -> got("/legacy_order_log") != null));
        // Queued order numbers are logged each followed by a comma, here just the one order.
        assertEquals(order + ",", got("/legacy_order_log").param("allOrderSn"));
        // Expects the user id as mh_7, the logged-in user 7 with that prefix.
        assertEquals("mh_7", got("/legacy_order_log").param("userId"));
        assertEquals("demoappkey1001", got("/legacy_order_log").param("appkey"));
    }

    @Test
    public void oaidComesFromAppLogAndIsCached() {
        main();
        // The oaid from AppLog is cached in the global preferences; the check only requires more
        // than 8 characters.
        assertTrue(await(() -> SyGlobalUtils.syUtil().activity().globalSP().getString("cache_oaid", "").length() > 8));
        // With the oaid cached, oaidIntercept returns true.
        assertTrue(Cps.singleInstance().oaidIntercept(id -> { }));
    }

    @Test
    public void reportButtonsNeedALoginThenKeepAndSendTheRole() {
        main();
        click(R.id.btn_report);
        // Before login the report button only shows the not-logged-in toast and sends nothing.
        assertEquals("还未登录", ShadowToast.getTextOfLatestToast());
        assertNull(got("/data/role/level-up"));
        login();
        click(R.id.btn_report_create_role);
        // The role id is read from the event's stored role so the AppLog event can be matched
        // against it.
        String roleId = SyGlobalUtils.event().getRoleMessage().getRoleId();
        assertTrue(await(() -> got("/sdk/log/2/4") != null && got("/data/role/level-up") != null));
        assertTrue(lastEvent(), lastEvent().contains("gamerole_id=" + roleId));
        click(R.id.btn_report_upgrade_level);
        // Level-up goes to SDK log 2/5 and produces an update_level event with level 10.
        assertTrue(await(() -> got("/sdk/log/2/5") != null));
        assertTrue(lastEvent().contains("update_level {level=10}"));
    }

    /** A channel whose pay check goes to the channel (not channel 5); the test gives the answer. */
    @com.torritor.auto.service.channel.Cps(checkReportChannel = 4, sdkLogChannelType = 2)
    public static class CheckedChannel extends CpsTt {
        /**
         * Captured instead of called, so the test decides when and how the check is answered.
         */
        AbstractCpsFactory.ReportListener answer;
        /**
         * Records the price and media source for each pay call; a single pair shows the report ran
         * once.
         */
        final List<Object> paid = new ArrayList<>();

        @Override
        public void checkChannelReport(int channel, CheckReport.ReportType type, BigDecimal price, String extraId,
                                       AbstractCpsFactory.ReportListener listener) {
            answer = listener;
        }

        /**
         * These annotations mark the call as a PAY_MONEY check, with the yuan money type and SDK
         * log 3.
         */
        @CheckReport(CheckReport.ReportType.PAY_MONEY)
        @MoneyType(MoneyType.Type.RMB_YUAN)
        @SdkLog(3)
        @Override
        public void cpsCheckReportPay(CpsPaySuccessInfo info, int mediaSource) {
            paid.add(info.getPrice());
            paid.add(mediaSource);
        }
    }

    @Test
    public void aCheckAnsweredLaterHandsTheYuanPriceOnceAndEveryArgument() {
        main();
        CheckedChannel channel = new CheckedChannel();
        channel.setUtilFactory(SyGlobalUtils.syUtil());
        // Calls go through a CpsInvocationHandler wrapping the channel, not to the channel
        // directly.
        CpsFactory cps = (CpsFactory) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CpsFactory.class},
                new CpsInvocationHandler(channel));
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderId("o-4");
        payInfo.setAmount(new BigDecimal("12.34"));
        CpsPaySuccessInfo pay = new CpsPaySuccessInfo(payInfo);
        cps.cpsCheckReportPay(pay, 7);
        // Answering with canReport 1 releases the pay call; the answer's zero price does not
        // replace the order's price.
        channel.answer.report(new AdReportCheckMessage().setCanReport(1).setPrice(BigDecimal.ZERO));
        // The 12.34 amount arrives as 12.3400 yuan, with media source 7, exactly once.
        assertEquals(Arrays.asList(new BigDecimal("12.3400"), 7), channel.paid);
        // Afterwards the info object itself still compares equal to 1234.
        assertEquals(0, new BigDecimal(1234).compareTo(pay.getPrice()));
    }
}
