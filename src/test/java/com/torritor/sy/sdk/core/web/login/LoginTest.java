/*
 * Plays the login and silent-login pages against the test platform server and checks what a
 * page-reported login does in the SDK: second verification, user config, float ball, vouchers,
 * anti-addiction and logout. login() chains the helpers: it opens the screen, marks the page
 * loaded, has the server issue a session for the user, reports that session through
 * registLoginVerifySuccessFunction, then waits for the second-verification toast. SDK state
 * carries over from one login to the next within a test, which the multi-user tests rely on. The
 * @After step turns the float ball back on, because some tests switch it off.
 */
package com.torritor.sy.sdk.core.web.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torritor.stub.server.LoginEndpoints;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.EventFactory;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebTestBase;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.demo.lib.R;

import android.os.Looper;
import android.view.View;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** btn_login, the page logs a user in, MainActivity's second verification on the stand-in. */
public class LoginTest extends WebTestBase {
    /**
     * App key the test server learns through LoginEndpoints.app; the SDK also sends it to the
     * login page on load.
     */
    static final String KEY = "demoappkey1001";

    /** Opens the login screen from btn_id and plays the page up to "loaded". */
    protected SDKWebView loginPage(int btnId) {
        // Leaves the page unloaded; callers mark it loaded when they need the init message.
        click(btnId);
        return web(open(LoginRegisterActivity.class, shadowOf(main).getNextStartedActivity()));
    }

    /**
     * Builds the payload a page reports on success: code becomes sessionId, accessToken is always
     * page, and extra is appended raw before the closing brace, so it must start with a comma;
     * success(7,"userA","abc","") gives sessionId abc and userId 7.
     */
    protected static String success(int id, String name, String code, String extra) {
        return String.format("{\"sessionId\":\"%s\",\"accessToken\":\"page\",\"userId\":%d,\"userName\":\"%s\","
                + "\"floatUrl\":\"http://127.0.0.1/float\",\"activityLink\":{\"summary\":\"s\",\"flash\":\"f\"}%s}", code, id, name, extra);
    }

    /** Logs a user in through btn_id's page and waits for MainActivity's second verification. */
    protected SDKWebView login(int btnId, int id, String name, String extra) {
        SDKWebView web = loginPage(btnId);
        loaded(web);
        // Counts toasts first, so an older second-verification toast cannot satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        // The session code comes from the server's own login, so the SDK's second verification can
        // be checked against it.
        call(web, "registLoginVerifySuccessFunction", success(id, name, LoginEndpoints.login(server, id, name), extra));
        assertTrue(await(() -> ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast().startsWith("二次验证")));
        return web;
    }

    @After
    public void floatBallBack() {
        // Re-enables the float ball, which silent login and registShowFloatFunction turn off in
        // shared SDK state.
        SyGlobalUtils.event().floatShowEnable(true);
        SyGlobalUtils.event().setFloatShowStatus(true);
    }

    @Test
    public void twoUsersVerifyAndAWrongSignIsRefused() {
        // Registers the key with the secret the demo holds, so the first user's signed
        // verification passes.
        LoginEndpoints.app(server, KEY, "demoappsecret1001");
        main();
        SDKWebView web = loginPage(R.id.btn_login);
        assertEquals(SyGlobalUtils.config().webUrl().get(URLType.LOGIN), shadowOf(web).getLastLoadedUrl());
        // The login web view must be visible while AppMarket.isLive() is false.
        assertTrue(!AppMarket.isLive() && web.getVisibility() == View.VISIBLE);
        assertEquals("", sent());
        loaded(web);
        assertTrue(sent(), sent().contains("\"handlerName\":\"registJSInitial\""));
        assertTrue(sent().contains(KEY));
        // the page answers registJSInitial
        java.util.regex.Matcher cb = java.util.regex.Pattern.compile("callbackId\":\"(\\w+)").matcher(sent());
        assertTrue(cb.find());
        ((SDKWebView.JsInterface) shadowOf(web).getJavascriptInterface(SDKWebView.JS_NAME)).response(cb.group(1), "{}");
        assertTrue(log(LoginFragment.TAG, "web初始化成功") != null);
        call(web, "registLoginVerifySuccessFunction", success(7, "userA", LoginEndpoints.login(server, 7, "userA"),
                ",\"isVip\":true,\"vipLink\":\"http://127.0.0.1/vip\""));
        assertTrue(await(() -> "二次验证登录成功".equals(ShadowToast.getTextOfLatestToast())));
        // After verification the SDK stores the user id, replaces the page's access token with
        // another one and takes the float URL from the payload.
        assertEquals(Integer.valueOf(7), SyGlobalUtils.config().getUserId());
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/sdk/log/2/1")));
        assertTrue(!"page".equals(SyGlobalUtils.config().getUserInfo().getAccessToken()));
        assertEquals("http://127.0.0.1/float", SyGlobalUtils.config().webUrl().get(URLType.FLOAT_BALL_FUN_URL));
        // the vip page is pushed 2 s later, once per user
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("http://127.0.0.1/vip", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getBundleExtra(ThirdApplicationContainerActivity.EXTRA_ARGS).getSerializable("sy_serializable"));

        // With a secret the demo lacks, the second user's verification ends in the signature-error
        // toast.
        LoginEndpoints.app(server, KEY, "a-secret-the-app-does-not-have");
        login(R.id.btn_login, 8, "userB", "");
        assertEquals("二次验证异常(0:签名错误)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheLoginPageIsACancel() {
        main();
        // Returning to the game from an unloaded login page counts as a cancelled login.
        call(loginPage(R.id.btn_login), "registReturnGameFunction", null);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringSavesThePictureShowsThePromptThenCloses() {
        main();
        SDKWebView web = loginPage(R.id.btn_login);
        loaded(web);
        // Registration saves an account picture named after the user (newUser gives
        // sy_account_newUser.png), logs /sdk/log/2/2 and shows a prompt holding the password.
        call(web, "registScreenShotingFunction", "{\"userId\":9,\"userName\":\"newUser\",\"password\":\"pw123\"}");
        assertEquals("sy_account_newUser.png", shadowOf(main.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(await(() -> server.received().stream().anyMatch(r -> r.path.endsWith("/sdk/log/2/2"))));
        LoginRegisterActivity screen = (LoginRegisterActivity) web.getContext();
        TextView prompt = (TextView) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SignUpPromptFragment).findFirst().get().getView();
        assertTrue(prompt.getText().toString().contains("pw123"));
        // A login right after registering leaves the screen open; it finishes only once the looper
        // has advanced, here by three seconds.
        call(web, "registLoginVerifySuccessFunction", success(9, "newUser", LoginEndpoints.login(server, 9, "newUser"), ""));
        assertTrue(!screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }

    /** The vouchers the next third page gets (transferVoucherData), as the page reads them. */
    private String pageVouchers() {
        // Opens a new third page each time; because sent() holds every recorded script, the loop
        // keeps the last transferVoucherData match, which comes from this page, and returns null
        // if there was none.
        click(R.id.btn_vip);
        loaded(web(open(ThirdApplicationContainerActivity.class, shadowOf(main).getNextStartedActivity())));
        // The data is a quoted JSON string with escapes, matched up to its first unescaped closing
        // quote and decoded with Gson.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"handlerName\":\"transferVoucherData\",\"data\":(\"(?:[^\"\\\\]|\\\\.)*\")").matcher(sent());
        String data = null;
        while (m.find()) data = new com.google.gson.Gson().fromJson(m.group(1), String.class);
        return data;
    }

    /** Vouchers and anti-addiction: each login asks the platform for that user's; logout or a refusal clears them. */
    @Test
    public void loginFetchesTheUsersVouchersAndBeatsAntiAddiction() {
        // User 31 gets a voucher with an id and an amount, user 32 one with only an id.
        LoginEndpoints.vouchers(server, 31, List.of(Map.of("voucher_id", 5, "amount", 10)));
        LoginEndpoints.vouchers(server, 32, List.of(Map.of("voucher_id", 6)));
        main();
        // Before any login the page gets an empty voucher string.
        assertEquals("", pageVouchers());
        login(R.id.btn_login, 31, "withVouchers", "");
        assertTrue(await(() -> !SyGlobalUtils.event().getVoucherContent().isEmpty()));
        String vouchers = pageVouchers();
        assertTrue(vouchers, vouchers.contains("\"voucher_id\":5") && vouchers.contains("\"amount\":10"));
        // The anti-addiction check is confirmed by the exact logged response for user 31.
        assertTrue(await(() -> log(EventFactory.TAG, "checkAnti: SyResp{ret=1, msg='success', content={user_id=\"31\"}}") != null));
        // Logout empties the vouchers the next page gets.
        click(R.id.btn_logout);
        assertEquals("", pageVouchers());
        login(R.id.btn_login, 32, "other", "");
        assertTrue(await(() -> !SyGlobalUtils.event().getVoucherContent().isEmpty()));
        assertEquals("[{\"voucher_id\":6}]", pageVouchers());
        assertTrue(await(() -> log(EventFactory.TAG, "user_id=\"32\"") != null));

        SDKWebView web = loginPage(R.id.btn_login);
        // A payload without userId: both the anti-addiction and voucher requests answer ret=0, and
        // the vouchers stay empty.
        call(web, "registLoginVerifySuccessFunction", "{\"sessionId\":\"s\",\"userName\":\"noId\",\"activityLink\":{}}");
        assertTrue(await(() -> log(EventFactory.TAG, "checkAnti: SyResp{ret=0") != null));
        assertTrue(await(() -> log(EventFactory.TAG, "checkVoucher: SyResp{ret=0") != null));
        assertEquals("", pageVouchers());
    }

    @Test
    public void silentLoginSendsTheDebugOrEmptyUuidAndDisablesTheBall() {
        main();
        click(R.id.btn_float_show);
        ((TextInputLayout) main.findViewById(R.id.til_silent_device_id)).getEditText().setText("debug-uuid-1");
        SDKWebView web = login(R.id.btn_silent_login, 5, "silentUser", ",\"silentLogin\":true");
        assertEquals(SyGlobalUtils.config().webUrl().get(URLType.SILENT_LOGIN), shadowOf(web).getLastLoadedUrl());
        assertTrue(sent().contains("\\\"uuid\\\":\\\"debug-uuid-1\\\""));
        assertTrue(ShadowToast.showedToast("欢迎回来，silentUser"));
        // Silent login removes the float ball, and clicking the show button again does not bring
        // it back.
        assertNull(main.findViewById(R.id.sy_float_ball_icon));
        click(R.id.btn_float_show);
        assertNull(main.findViewById(R.id.sy_float_ball_icon));

        click(R.id.cb_silent_device_empty);
        loaded(loginPage(R.id.btn_silent_login));
        assertTrue(sent().contains("\\\"uuid\\\":\\\"\\\""));
    }

    @Test
    public void pageHidesTheFloatBall() {
        main();
        click(R.id.btn_float_show);
        SDKWebView web = loginPage(R.id.btn_login);
        // isShowFloat 1 keeps the ball in the main activity's views; 0 removes it.
        call(web, "registShowFloatFunction", "{\"isShowFloat\":1}");
        assertTrue(main.findViewById(R.id.sy_float_ball_icon) != null);
        call(web, "registShowFloatFunction", "{\"isShowFloat\":0}");
        assertNull(main.findViewById(R.id.sy_float_ball_icon));
    }

    @Test
    public void isVipAnswersTheLastLoginPage() {
        main();
        // The VIP check follows the most recent login's isVip, so the second user's false replaces
        // the first user's true.
        login(R.id.btn_login, 11, "vipUser", ",\"isVip\":true");
        click(R.id.btn_vip_check);
        assertEquals("当前账号 是 VIP", ShadowToast.getTextOfLatestToast());
        login(R.id.btn_login, 12, "plainUser", ",\"isVip\":false");
        click(R.id.btn_vip_check);
        assertEquals("当前账号 不是 VIP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheUserAndSwitchAccountOpensLoginAgain() {
        main();
        login(R.id.btn_login, 21, "someone", "");
        click(R.id.btn_logout);
        // Logout and switch account both clear the user id; switch account also starts the login
        // screen again.
        assertNull(SyGlobalUtils.config().getUserId());
        assertTrue(ShadowLog.getLogsForTag("ZZZ").stream().anyMatch(l -> l.msg.startsWith("setLogoutCallback")));
        login(R.id.btn_login, 22, "other", "");
        click(R.id.btn_switch_account);
        assertNull(SyGlobalUtils.config().getUserId());
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
