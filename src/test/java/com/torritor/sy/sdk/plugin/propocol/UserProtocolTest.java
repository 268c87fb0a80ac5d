/*
 * Tests the consent flow. launch() starts UserProtocolSplashActivity and builds the consent
 * activity from the intent it starts, and the helpers read the fragment in wx_protocol_container
 * after idling the main looper. The tests cover agreeing, refusing, the two protocol links, the
 * layouts chosen by GAME_NAME_UI, and the back press with container sizes. Agreeing saves consent
 * and starts MainActivity; a later launch then skips consent; an unresolvable MAIN_ACTIVITY_NAME
 * toasts and exits. Refusing shows a tip that either exits or agrees. exitStatus catches the
 * exits.
 */
package com.torritor.sy.sdk.plugin.propocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.plugin.propocol.view.GuidanceDisagreeTipFragment;
import com.torritor.sy.sdk.plugin.propocol.view.GuidanceFragment;
import com.torritor.sy.sdk.plugin.propocol.view.ProtocolWebActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolSplashActivity;
import com.yw.lib.view.propocol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class UserProtocolTest {
    /**
     * The class the splash must start once consent is stored.
     */
    private static final String MAIN = "com.torritor.sy.sdk.demo.lib.MainActivity";

    /**
     * Holds the splash from the most recent launch, so tests can check what it started and whether
     * it is finishing. Each launch() overwrites it.
     */
    private Activity splash;

    /** Starts the launcher and opens the consent page it asks for. */
    private UserProtocolActivity launch() {
        splash = Robolectric.setupActivity(UserProtocolSplashActivity.class);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserProtocolActivity.class, intent).setup().get();
    }

    private static Fragment shown(Activity a) {
        // Idles first so pending fragment transactions are committed before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.wx_protocol_container);
    }

    private static void click(Activity a, int id) {
        // The id is looked up in the current fragment's view only, so the same id reaches the
        // button of whichever fragment is showing.
        shown(a).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns null when no further start has been recorded.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void agreeStoresConsentSoALaterLaunchOpensMainAtOnce() {
        UserProtocolActivity page = launch();
        assertTrue(shown(page) instanceof GuidanceFragment);
        assertFalse(SyGlobalUtils.config().isPrivateAgree());
        click(page, R.id.btn_agree);
        assertTrue(page.isFinishing());
        assertTrue(SyGlobalUtils.config().isPrivateAgree());
        assertEquals(MAIN, nextStarted(splash));
        assertTrue(splash.isFinishing());

        splash = Robolectric.setupActivity(UserProtocolSplashActivity.class);
        assertEquals(MAIN, nextStarted(splash));
        assertNull(nextStarted(splash));
        assertTrue(splash.isFinishing());

        // a main activity name that names no class: told so, and the app ends
        Application app = RuntimeEnvironment.getApplication();
        // Changes the metadata that the splash reads at launch. A bare "MainActivity" resolves to
        // no class.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("MAIN_ACTIVITY_NAME", "MainActivity");
        assertEquals(0, exitStatus(() -> Robolectric.setupActivity(UserProtocolSplashActivity.class)));
        assertEquals("未找到主页面", ShadowToast.getTextOfLatestToast());
    }

    /** Runs r with System.exit trapped; returns the status asked for, or -1. */
    private static int exitStatus(Runnable r) {
        SecurityManager before = System.getSecurityManager();
        // -1 is returned when no exit was requested, which keeps it distinct from status 0.
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
        });
        try {
            r.run();
        } catch (SecurityException expected) {
            // the exit the app asked for
        } finally {
            System.setSecurityManager(before);
        }
        return exit[0];
    }

    @Test
    public void refuseShowsTipWhoseButtonsAgreeOrExitTheApp() {
        UserProtocolActivity page = launch();
        click(page, R.id.btn_refuse);
        assertTrue(shown(page) instanceof GuidanceDisagreeTipFragment);
        UserProtocolActivity tip = page;
        // Refusing again on the tip exits with status 0. The splash finishes without starting
        // anything.
        assertEquals(0, exitStatus(() -> click(tip, R.id.btn_refuse)));
        assertTrue(splash.isFinishing());
        assertFalse(UserProtocolActivity.agree(page));
        assertNull(nextStarted(splash));

        page = launch();
        click(page, R.id.btn_refuse);
        // From the tip, agree behaves like agreeing on the first page: consent is stored and the
        // splash starts MAIN.
        click(page, R.id.btn_agree);
        assertTrue(UserProtocolActivity.agree(page));
        assertEquals(MAIN, nextStarted(splash));
    }

    @Test
    public void bothLinksOpenProtocolWebOnTheirUrl() {
        UserProtocolActivity page = launch();
        TextView content = shown(page).getView().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        String[][] links = {{"《用户隐私保护协议》", "https://sdk-api.example/game/info/private"},
                {"《用户服务协议》", "https://sdk-static.example/Lianyun/SdkImg/yinsi/fuwu-mh.html"}};
        for (String[] link : links) {
            // The link text is located by its first occurrence. The span at its first character
            // must be the only ClickableSpan and must end exactly where the link text ends.
            int start = text.toString().indexOf(link[0]);
            ClickableSpan[] spans = text.getSpans(start, start + 1, ClickableSpan.class);
            assertEquals(1, spans.length);
            assertEquals(start + link[0].length(), text.getSpanEnd(spans[0]));
            // Calls onClick directly, so no touch handling is involved.
            spans[0].onClick(content);
            Intent web = shadowOf(page).getNextStartedActivity();
            assertEquals(ProtocolWebActivity.class.getName(), web.getComponent().getClassName());
            Activity webPage = Robolectric.buildActivity(ProtocolWebActivity.class, web).setup().get();
            assertEquals(link[1], shadowOf((WebView) webPage.findViewById(R.id.yw_mi_web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void gameNameUiPicksTheLayouts() {
        // Each row holds a GAME_NAME_UI value, then the agree button's drawable on the guidance
        // page and on the disagree tip. Only tgfml2 changes drawable between the two pages.
        String[][] cases = {
                {"ysmdsl", "" + R.drawable.sy_btn_ysmdsl_right, "" + R.drawable.sy_btn_ysmdsl_right},
                {"dhcl", "" + R.drawable.sy_btn_dhcl_right, "" + R.drawable.sy_btn_dhcl_right},
                {"dhmx", "" + R.drawable.wxsy_dhmx_agree, "" + R.drawable.wxsy_dhmx_agree},
                {"tgfml2", "" + R.drawable.sy_tg2_switch_switch_btn, "" + R.drawable.wx_user_guidance_btn_agree_bg},
                {"other", "" + R.drawable.wx_user_guidance_btn_agree_bg, "" + R.drawable.wx_user_guidance_btn_agree_bg}};
        Application app = RuntimeEnvironment.getApplication();
        for (String[] c : cases) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("GAME_NAME_UI", c[0]);
            UserProtocolActivity page = launch();
            // c[0] is the assertion message, so a failure names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), agreeBackground(page));
            TextView title = shown(page).getView().findViewById(R.id.tx_title);
            // Only tgfml2 gives the title a top padding of 80.
            assertEquals(c[0], "tgfml2".equals(c[0]) ? 80 : 0, title.getPaddingTop());
            click(page, R.id.btn_refuse);
            assertEquals(c[0], Integer.parseInt(c[2]), agreeBackground(page));
        }
    }

    private static int agreeBackground(Activity page) {
        // getCreatedFromResId returns the drawable resource the background was created from, which
        // is compared with the R.drawable ids above.
        return shadowOf(shown(page).getView().findViewById(R.id.btn_agree).getBackground()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void backDoesNothingAndContainerIsSized() {
        UserProtocolActivity page = launch();
        // Back is ignored on the consent page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        ViewGroup.LayoutParams lp = page.findViewById(R.id.wx_protocol_container).getLayoutParams();
        // Both sizes keep height at three quarters of width: 972 gives 729, and 1224 gives 918.
        assertEquals(972, lp.width);
        assertEquals(729, lp.height);

        // The new qualifiers apply to the activity built by the next launch() in the same test.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-xxhdpi");
        lp = launch().findViewById(R.id.wx_protocol_container).getLayoutParams();
        assertEquals(1224, lp.width);
        assertEquals(918, lp.height);
    }
}
