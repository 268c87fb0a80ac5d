/*
 * Plays the SDK's web container screens from the demo's buttons and checks what the SDK loads,
 * shows and sends back to the page. Each test starts the demo with main(), opens a screen, marks
 * its page loaded, then calls JS handlers and reads either the reply or the whole recorded script
 * stream through WebTestBase. Intents are taken from the main activity's queue in screen() and
 * from the application's queue in nextStarted(). Timed behaviour is driven by advancing the main
 * looper, and platform answers come from the local test server, whose handlers some tests swap
 * between starts.
 */
package com.torritor.sy.sdk.core.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import com.torritor.stub.server.CoreEndpoints;
import com.torritor.stub.server.LoginEndpoints;
import com.torritor.stub.server.PlatformServer;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.ActivityFactory;
import com.torritor.sy.sdk.core.factory.EventFactory;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.demo.lib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web container screens, played through their pages. */
public class WebScreensTest extends WebTestBase {

    /**
     * Pops the intent from the main activity's own queue, unlike nextStarted, so it assumes the
     * click started exactly this container.
     */
    private ThirdApplicationContainerActivity screen(int btnId) {
        click(btnId);
        return open(ThirdApplicationContainerActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * True while any attached fragment is a LoadingFragment; the vip test uses it to see the
     * loading view leave after onPageFinished.
     */
    private static boolean loading(ThirdApplicationContainerActivity a) {
        return a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoadingFragment);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void vipWindowLoadsBehindALoadingViewAndHearsTheLifecycle() {
        main();
        click(R.id.btn_vip_medium_window);
        // Built with its own controller instead of open() so the test can later pause and stop
        // this same activity.
        ActivityController<ThirdApplicationContainerActivity> c =
                Robolectric.buildActivity(ThirdApplicationContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        SDKWebView web = web(c.get());
        // The medium window is sized to 70% of the display width, cast down to int: a 320px-wide
        // display gives 224px.
        assertEquals(SyGlobalUtils.config().webUrl().vipWindowUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals((int) (0.7f * main.getResources().getDisplayMetrics().widthPixels), c.get().getWindow().getAttributes().width);
        assertTrue(loading(c.get()));
        // Nothing reaches the page before it has loaded; after loading, the start event must come
        // before the resume event.
        assertEquals("", sent());
        loaded(web);
        assertFalse(loading(c.get()));
        assertTrue(sent().indexOf("WebFragmentOnStart") < sent().indexOf("WebFragmentOnResume"));
        // Pausing and stopping the activity must forward both events to the page.
        c.pause().stop();
        assertTrue(sent().contains("WebFragmentOnPause") && sent().contains("WebFragmentOnStop"));

        // The full vip screen, by contrast, matches the parent width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, screen(R.id.btn_vip).getWindow().getAttributes().width);
        // A LoadConfig with an empty URL still starts the container, which finishes itself at
        // once.
        ThirdApplicationContainerActivity.load(main, new LoadConfig(""));
        assertTrue(open(ThirdApplicationContainerActivity.class, nextStarted()).isFinishing());
    }

    @Test
    public void webFragmentHandlersAnswerThePage() {
        main();
        ThirdApplicationContainerActivity a = screen(R.id.btn_vip);
        SDKWebView web = web(a);
        loaded(web);
        // Each reply is the script carrying responseId page_cb; the checks only look for expected
        // substrings in it.
        assertTrue(call(web, "getAllPermissions", null).contains("getOrdersInfo"));
        assertTrue(call(web, "syGetAppKey", null).contains("demoappkey1001"));
        assertTrue(call(web, "syGetLocalUuid", null).contains(SyGlobalUtils.syUtil().localUUID()));
        // The OAID is read from the cache_oaid preference, so writing it first decides what the
        // handler answers.
        SyGlobalUtils.syUtil().activity().putSp("cache_oaid", "oaid-77");
        assertTrue(call(web, "syGetOaid", null).contains("oaid-77"));
        // Ids 3,4,3 are stored under a key suffixed with the current user id, with the duplicate
        // dropped and first-seen order kept, giving [3,4].
        call(web, "clickBubbleId", "{\"id\":[3,4,3],\"target_type\":2}");
        assertEquals("[3,4]", SyGlobalUtils.syUtil().activity().globalSP()
                .getString("sy_float_bubble_click_voucher_id" + SyGlobalUtils.config().getUserId(), ""));
        // Checked through the line the event factory logs.
        call(web, "notifyRemindReadArticleId", "42");
        assertTrue(log(EventFactory.TAG, "notifyRemindReadArticleId: 42") != null);
        // The game URL must be the data of the started intent.
        call(web, "gameOpenDownloads", "{\"gameUrl\":\"https://127.0.0.1/game\"}");
        assertEquals("https://127.0.0.1/game", nextStarted().getDataString());

        // A non-JSON payload must not escape the handler; its Gson JsonSyntaxException trace is
        // captured from System.err, which is restored even if the call throws.
        PrintStream err = System.err;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        System.setErr(new PrintStream(caught));
        try {
            call(web, "clickBubbleId", "not json");
        } finally {
            System.setErr(err);
        }
        assertTrue(caught.toString().contains("JsonSyntaxException"));

        // Finishes the current page and opens the float-ball URL with reRoute set to the data,
        // passed as the serializable in the args bundle.
        call(web, "openFloatBall", "gift");
        assertTrue(a.isFinishing());
        assertEquals(SyGlobalUtils.config().webUrl().get(URLType.FLOAT_BALL_FUN_URL) + "?reRoute=gift",
                nextStarted().getBundleExtra(ThirdApplicationContainerActivity.EXTRA_ARGS).getSerializable("sy_serializable"));
        // A second container is opened because the first is finishing; quitting it also triggers
        // the logout callback that the demo logs under the ZZZ tag.
        SDKWebView other = web(screen(R.id.btn_vip));
        call(other, "registQuitGameFunction", null);
        assertTrue(((ThirdApplicationContainerActivity) other.getContext()).isFinishing());
        assertTrue(log("ZZZ", "setLogoutCallback") != null);
    }

    @Test
    public void thirdPageGetsVoucherAndRoleAndChecksTheOrderAfterResume() {
        main();
        // Reporting enter-game first gives the SDK a role, which the loaded third page receives
        // along with the vouchers.
        click(R.id.btn_report_enter_game);
        SDKWebView web = web(screen(R.id.btn_vip));
        loaded(web);
        String role = SyGlobalUtils.event().getRoleMessage().getRoleId();
        assertTrue(sent().contains("transferVoucherData") && sent().contains("transferRoleInfo") && sent().contains(role));
        // the server's creation time goes to the page formatted
        assertTrue(sent(), sent().matches("(?s).*serverCreatedAt[^:]*:[^0-9]*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        // The order-state check is not sent on load, only after the main looper advances by two
        // seconds.
        assertFalse(sent().contains("checkOrderState"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sent().contains("\"handlerName\":\"checkOrderState\""));
        // The comma-separated ids are stored so that the second, 32, appears among the event's
        // flash ids.
        call(web, "setActionFloatParams", "31,32");
        assertTrue(SyGlobalUtils.event().getShowFlashIds().contains("32"));
    }

    /** registSaveImgFunction: base64 and URL pictures go into the media store's images; bad data only logs. */
    @Test
    public void savedPicturesGoIntoTheAlbum() {
        server.handle("GET", "/pic/a.jpg", req -> new PlatformServer.Response(200, "jpeg-bytes"));
        main();
        SDKWebView web = web(screen(R.id.btn_vip));
        loaded(web);
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The test expects the first insert to get id 1 and the second id 2, so registering
        // streams for both lets it read each picture's bytes.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), png);
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2"), jpeg);
        // A data URI: the base64 part, decoded, must be exactly what reaches the first stream.
        call(web, "registSaveImgFunction", "data:image/png;base64,iVBORw0KGgo=");
        assertTrue(await(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast())));
        assertArrayEquals(Base64.getDecoder().decode("iVBORw0KGgo="), png.toByteArray());
        // A URL picture is downloaded from the test server first, so the test waits for bytes,
        // then checks that they are written unchanged and that the second insert has the JPEG MIME
        // type.
        call(web, "registSaveImgFunction", server.baseUrl() + "/pic/a.jpg");
        assertTrue(await(() -> jpeg.size() > 0));
        assertEquals("jpeg-bytes", jpeg.toString());
        assertEquals("image/jpeg", resolver.getInsertStatements().get(1).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // Base64 with no payload only logs an error under the activity factory tag and adds no
        // third insert.
        call(web, "registSaveImgFunction", "data:image/png;base64,==");
        assertTrue(await(() -> ShadowLog.getLogsForTag(ActivityFactory.TAG).stream().anyMatch(l -> l.type == Log.ERROR)));
        assertEquals(2, resolver.getInsertStatements().size());
    }

    /** getOutNetIp: the address the platform saw when the SDK started; "" while it is not known. */
    @Test
    public void outNetIpIsTheAddressThePlatformSaw() {
        // Kept for later; first the lookup answers with a failure code, so the address stays
        // unknown.
        PlatformServer.Handler seen = req -> PlatformServer.Response.sy(1, "ok", Map.of("ip", "203.0.113.7"));
        server.handle("GET", "/ipv6/ip-msg", req -> PlatformServer.Response.sy(0, "package_name 无效", null));
        main();
        SDKWebView web = web(screen(R.id.btn_vip));
        loaded(web);
        assertTrue(await(() -> server.received().stream().anyMatch(r -> r.path.equals("/ipv6/ip-msg"))));
        // While the address is unknown, the reply carries an empty responseData string.
        assertTrue(call(web, "getOutNetIp", null).contains("\"responseData\":\"\""));
        // With the core endpoints registered, starting the demo again makes a new lookup, whose
        // answer is 127.0.0.1.
        CoreEndpoints.register(server);
        main();
        assertTrue(await(() -> call(web, "getOutNetIp", null).contains("127.0.0.1")));
        // Swapping in the saved handler and restarting makes the answer follow the platform's
        // newer reply.
        server.handle("GET", "/ipv6/ip-msg", seen);
        main();
        assertTrue(await(() -> call(web, "getOutNetIp", null).contains("203.0.113.7")));
    }

    @Test
    public void payReportsOnlyAnOrderTheServerHasAsPaid() {
        main();
        SDKWebView web = web(screen(R.id.btn_pay));
        assertEquals(SyGlobalUtils.config().webUrl().get(URLType.PAY), shadowOf(web).getLastLoadedUrl());
        loaded(web);
        // The orders come back as a JSON string inside the reply, so the quotes around orderId and
        // its value are backslash-escaped; the pattern captures the digits.
        Matcher order = Pattern.compile("orderId\\\\\"\\s*:\\s*\\\\\"(\\d+)").matcher(call(web, "getOrdersInfo", null));
        assertTrue(order.find());
        // Before payOrder the success report gives the unpaid toast; after it, the paid toast and
        // a log request ending in /sdk/log/2/3.
        call(web, "registFunSuccessReportFunction", null);
        assertTrue(await(() -> "demo:订单未支付".equals(ShadowToast.getTextOfLatestToast())));
        LoginEndpoints.payOrder(server, order.group(1));
        call(web, "registFunSuccessReportFunction", null);
        assertTrue(await(() -> "demo:支付成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(await(() -> server.received().stream().anyMatch(r -> r.path.endsWith("/sdk/log/2/3"))));
    }
}
