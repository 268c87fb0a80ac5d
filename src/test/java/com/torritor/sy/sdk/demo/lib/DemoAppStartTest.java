/*
 * Walks the launch as a user meets it. The launcher splash starts the consent page, agreeing makes
 * the splash start MainActivity, and MainActivity is built from that intent. The visible text
 * views of each screen are printed to stdout through texts(). The test waits up to about five
 * seconds for the onCreate log line, then checks the SDK version and the presence of the login
 * button.
 */
package com.torritor.sy.sdk.demo.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritor.stub.server.PlatformServer;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolSplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: launches the demo app from its launcher with the server stand-in,
 * prints the consent dialog, agrees, and prints MainActivity's screen and the SDK info init logs.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppStartTest {
    /**
     * A new server is made for each test instance. It is started in the test and stopped in
     * stop().
     */
    private final PlatformServer server = new PlatformServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void launcherShowsConsentThenMainActivityWithInitDone() throws Exception {
        server.start().useInApp();
        Activity splash = Robolectric.setupActivity(UserProtocolSplashActivity.class);
        // The splash only requests the consent page. The test builds that page from the recorded
        // intent.
        Intent consent = shadowOf(splash).getNextStartedActivity();
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, consent).setup().get();
        idle();
        System.out.println("== consent dialog ==\n" + texts(protocol.getWindow().getDecorView()));

        protocol.findViewById(com.yw.lib.view.propocol.R.id.btn_agree).performClick();
        idle();
        // After agree, the next start is recorded on the splash, not on the consent page.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Up to 50 rounds of a 100 ms sleep followed by an idle. Replies from other threads are
        // posted to the main looper and run on the next idle.
        for (int i = 0; i < 50 && !sdkInfoLogged(); i++) {
            Thread.sleep(100);
            idle();
        }
        System.out.println("== MainActivity ==\n" + texts(activity.getWindow().getDecorView()));
        String info = ShadowLog.getLogsForTag(MainActivity.TAG).stream().map(l -> l.msg)
                .filter(m -> m.startsWith("onCreate: ")).findFirst().orElse("");
        System.out.println("== SDK info ==\n" + info);
        assertTrue(info, info.contains("4.5.8"));
        // Checks the id name, because texts() writes each line as "btn_login: text".
        assertTrue(texts(activity.getWindow().getDecorView()).contains("btn_login"));
    }

    private static boolean sdkInfoLogged() {
        return ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(l -> l.msg.startsWith("onCreate: "));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One line a visible text view: its id name and its text. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Views without an id print "-", because getResourceEntryName throws for View.NO_ID.
            String id = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            out.append(id).append(": ").append(((TextView) view).getText()).append('\n');
        }
        // Visibility is checked only on text views. Children of a hidden layout are still visited,
        // so a visible TextView inside a GONE parent is still printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
