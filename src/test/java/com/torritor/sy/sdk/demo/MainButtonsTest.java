/*
 * Each test builds MainActivity with main(), presses one of its buttons and checks a visible
 * result. The result may be a view, a toast, a dialog message, a started intent, a ShadowLog line,
 * or an exit status caught by trapExit. Private helpers read TextInputLayout fields, search a view
 * tree by class and press a support-library AlertDialog button. Results that come from the local
 * server on other threads are polled with await.
 */
package com.torritor.sy.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.torritor.stub.cloud.CloudPhoneService;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RequestParams;
import com.torritor.sy.sdk.core.factory.model.PreloadCallback;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxInstallDialog;
import com.torritor.sy.sdk.core.fun.inner.ad.OnInnerAdPlayOnReloadListener;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.demo.lib.CloudAppDemoActivity;
import com.torritor.sy.sdk.demo.lib.MainActivity;
import com.torritor.sy.sdk.wx.BuildConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.UUID;

/** MainActivity's buttons and the screens they open. */
public class MainButtonsTest extends DemoTestBase {

    private String field(int id) {
        // The id must name a TextInputLayout, otherwise the cast throws. The text is read from its
        // inner EditText.
        return ((TextInputLayout) main.findViewById(id)).getEditText().getText().toString();
    }

    /** Init with splash, the initActivity lifecycle methods run, SDK info logged, random role id. */
    @Test
    public void initShowsSplashRunsLifecycleAndLogsSdkInfo() {
        main();
        // The splash is looked up on the decor view rather than the content view, because it is
        // searched for over the whole window.
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.sy_splash_view));
        String info = log(MainActivity.TAG, "SdkInfo");
        // All four key=value pairs must appear in the same SdkInfo log line.
        assertTrue(info, info.contains("version='4.5.8'") && info.contains("appKey='demoappkey1001'")
                && info.contains("channel='5'") && info.contains("environment='本地服务'"));
        assertNotNull(log("sy-sys", "关闭网络检查"));
        long roleId = Long.parseLong(field(R.id.edit_role_id));
        // The prefilled role id must lie in the closed range 1000 to 10000.
        assertTrue(roleId >= 1000 && roleId <= 10000);
        // Advancing the looper clock 1600 ms runs the delayed tasks that remove the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(main.getWindow().getDecorView().findViewById(R.id.sy_splash_view));
    }

    /**
     * Depth-first search in pre-order. It returns v itself if it matches, otherwise the first
     * match among the children in index order, or null. For example, a dialog's decor view
     * containing a Spinner yields that Spinner.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    private static void press(int button) {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** The environment dialog: the same environment toasts, another one clears caches, stores it and exits. */
    @Test
    public void environmentSwitch() {
        main();
        DebugConfig debug = SyGlobalUtils.instance().getDebugConfig();
        // The UUID is read before the switch so a change can be detected afterwards.
        String uuid = SyGlobalUtils.syUtil().localUUID();
        click(R.id.btn_config_switch);
        // Confirming without touching the selection takes the unchanged path, which toasts and
        // stores nothing.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("配置没有变化", ShadowToast.getTextOfLatestToast());
        click(R.id.btn_config_switch);
        Spinner spinner = find(dialog().getWindow().getDecorView(), Spinner.class);
        // Index 0 is not the environment in use, because the unchanged press above did not pick
        // it. So this confirm stores the default config and regenerates the local UUID.
        spinner.setSelection(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuildConfig.DEFAULT_CONFIG, debug.getConfig().getConfig());
        assertTrue(!uuid.equals(SyGlobalUtils.syUtil().localUUID()));
        // The exit is scheduled on the looper. Idling 1000 ms inside trapExit runs it and captures
        // status 0.
        assertEquals(Integer.valueOf(0), trapExit(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))));
        assertTrue(main.isFinishing());
    }

    @Test
    public void splashButtonShowsTheSplashAgain() {
        main();
        // The first splash has already ended before the button is pressed, so the splash found
        // next can only be the one shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        click(R.id.btn_splash);
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.sy_splash_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(main.getWindow().getDecorView().findViewById(R.id.sy_splash_view));
    }

    @Test
    public void hostDialogListsTheEnvironmentsHosts() {
        main();
        click(R.id.btn_host_show);
        String msg = message();
        // Both lines are derived from server.baseUrl(), because useInApp() made the server the
        // active environment.
        assertTrue(msg, msg.contains("SY_SERVER: " + server.baseUrl()) && msg.contains("LOGIN: " + server.baseUrl() + "/h5sdk/client/v2/login"));
    }

    /** Preload, show (reload -> show -> finished), a missing code id fails, the debug view. */
    @Test
    public void rewardedAd() {
        main();
        click(R.id.btn_stimulate_ad_preload);
        click(R.id.btn_stimulate_ad);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(log(MainActivity.TAG, "播放结束"));
        // A one-element array lets the anonymous listener write a result that the test can read.
        Error[] failure = {null};
        SyGlobalUtils.event().showStimulateAd(main, new RequestParams(), new OnInnerAdPlayOnReloadListener() {
            public void reload(PreloadCallback preloadCallback) {
            }

            public void playFinish() {
            }

            public void onFailure(Error error) {
                failure[0] = error;
            }
        });
        // The assertion runs with no idle in between, so onFailure must have been called before
        // showStimulateAd returned. With empty RequestParams it reports the missing code id.
        assertEquals("广告位ID为空", failure[0].getMessage());
        click(R.id.btn_stimulate_ad_test);
        assertTrue(message().contains("945123456"));
    }

    /** The host resolves through the run's hosts file, then the IPv6 stand-in answers. */
    @Test
    public void ipv6CheckReachesTheStandIn() {
        main();
        click(R.id.btn_ipv6_test);
        // The server reply comes back on another thread. The test waits for ret=1 before reading
        // the other log lines.
        assertTrue(await(() -> log(MainActivity.TAG, "onResponse: SyResp{ret=1") != null));
        assertNotNull(log(MainActivity.TAG, "getHostAddress: 127.0.0.1"));
        String reply = log(MainActivity.TAG, "onResponse");
        assertTrue(reply, reply.contains("ip='127.0.0.1'") && reply.contains("packageName='com.zyq.zjwg'"));
    }

    @Test
    public void boxInstallDialogNamesTheBox() {
        main();
        click(R.id.btn_box_tip_test);
        // The dialog is a DialogFragment found by its TAG in the support fragment manager.
        BoxInstallDialog box = (BoxInstallDialog) main.getSupportFragmentManager().findFragmentByTag(BoxInstallDialog.TAG);
        String name = SyGlobalUtils.event().getBoxType().getGameBoxFactory().getBoxName();
        // The expected title is built from whichever box factory the SDK chose, so the check does
        // not depend on the box type.
        assertEquals("安装" + name, shadowOf((AlertDialog) box.getDialog()).getTitle().toString());
    }

    /** The settings screen for this package; its result reaches the callback through the SDK. */
    @Test
    public void installSettingsResultIsChecked() {
        main();
        // Two passes with the permission first denied, then granted. The toast assertion after the
        // loop covers the first pass, and the log assertion covers the second.
        for (boolean granted : new boolean[]{false, true}) {
            shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(granted);
            click(R.id.btn_to_install_config);
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
            assertEquals("package:com.zyq.zjwg", intent.getDataString());
            // Both passes return RESULT_CANCELED with no data. Only the granted flag differs
            // between them, so that flag decides the toast or the log line.
            shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
            idle();
        }
        assertEquals("需要给予安装权限，才能安装APP", ShadowToast.getTextOfLatestToast());
        assertNotNull(log(MainActivity.TAG, "已有权限"));
    }

    @Test
    public void randomWithinBounds() {
        main();
        click(R.id.btn_random_test);
        // substring(12) drops the 12-character prefix "randomTest: " and leaves the number.
        long value = Long.parseLong(log(MainActivity.TAG, "randomTest: ").substring(12));
        // The value must fall within 500 to 5000 and must not equal 1000.
        assertTrue(value >= 500 && value <= 5000 && value != 1000);
    }

    @Test
    public void channelIsTheMetaDataChannel() {
        main();
        click(R.id.btn_channel_test);
        assertEquals("计划为: 5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void throwDialogThrows() {
        main();
        click(R.id.btn_throw_test);
        try {
            // The dialog handler runs synchronously inside performClick, so its RuntimeException
            // surfaces here. Reaching the next line means nothing was thrown.
            press(DialogInterface.BUTTON_POSITIVE);
            throw new AssertionError("no throw");
        } catch (RuntimeException e) {
            assertEquals("Test", e.getMessage());
        }
    }

    @Test
    public void signDigestLogged() throws Exception {
        // These bytes become the package's only signature. They must be installed before
        // MainActivity is built.
        byte[] cert = {0x30, 0x03, 0x02, 0x01, 0x07};
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.zyq.zjwg").signatures = new Signature[]{new Signature(cert)};
        main();
        click(R.id.btn_sign_msg_test);
        // A BigInteger with signum 1 stays positive even when the first digest byte is 0x80 or
        // above. %032x then zero-pads to 32 hex digits, as a digest with leading zero bytes needs.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(cert)));
        assertNotNull(log("sy-utils", "MD5:" + md5));
    }

    /** The cloud-app screen: select an app, the delay popup, start the device. */
    @Test
    public void cloudAppScreen() {
        main();
        click(R.id.btm_cloud_app_test);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds the cloud activity from
        // it.
        CloudAppDemoActivity cloud = Robolectric.buildActivity(CloudAppDemoActivity.class, intent).setup().get();
        cloud.findViewById(R.id.sy_cloud_app_btn_select_view).performClick();
        // Picks the first entry in the list dialog.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        cloud.findViewById(R.id.sy_cloud_app_btn_show_delay_popup).performClick();
        assertTrue(message().startsWith("当前延迟："));
        cloud.findViewById(R.id.sy_cloud_app_btn_start_device).performClick();
        assertEquals("com.zyq.zjwg", CloudPhoneService.device().app);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("云手机已启动(" + CloudPhoneService.device().id));
    }

    /** OAID from the CPS channel fills both fields, at start and from the button. */
    @Test
    public void oaidFillsBothFields() {
        main();
        // The OAID is filled asynchronously at start, so the test waits for a non-empty field.
        assertTrue(await(() -> !field(R.id.sy_input_oaid).isEmpty()));
        String id = field(R.id.sy_input_oaid);
        // The UUID field uses id.hashCode() as both halves. For example, hashCode 1 gives
        // 00000000-0000-0001-0000-000000000001.
        assertEquals(new UUID(id.hashCode(), id.hashCode()).toString(), field(R.id.sy_input_oaid_uuid));
        ((TextInputLayout) main.findViewById(R.id.sy_input_oaid)).getEditText().setText("");
        click(R.id.sy_btn_get_oaid);
        assertEquals(id, field(R.id.sy_input_oaid));
    }

    /** SyWebInit logged as JSON; the registered logout callback is called on logout. */
    @Test
    public void initJsonAndLogoutCallback() {
        main();
        assertTrue(log(MainActivity.TAG, "initObj: {") != null);
        click(R.id.btn_logout);
        assertNotNull(log("ZZZ", "setLogoutCallback"));
    }

    /** Back finishes every activity and asks the process to end. */
    @Test
    public void backExits() {
        main();
        click(R.id.btm_cloud_app_test);
        // A second activity is built so that the back press has more than MainActivity to finish.
        Activity cloud = Robolectric.buildActivity(CloudAppDemoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Integer.valueOf(0), trapExit(main::onBackPressed));
        assertTrue(main.isFinishing() && cloud.isFinishing());
    }
}
