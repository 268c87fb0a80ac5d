/*
 * Each Robolectric test starts with privacy consent already saved in shared preferences and a
 * PlatformServer started and wired into the app; the server is stopped afterwards. Subclasses call
 * main() to build MainActivity before using click(), because click() reads the main field that
 * main() sets. The static helpers run the main looper, poll for conditions, read ShadowLog entries
 * and the latest dialog, and catch System.exit so a test can assert on the exit status.
 */
package com.torritor.sy.sdk.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.torritor.stub.server.PlatformServer;
import com.torritor.sy.sdk.demo.lib.MainActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.function.BooleanSupplier;

/** Consent stored, the platform stand-in selected in the app; helpers to drive MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class DemoTestBase {
    protected PlatformServer server;
    protected MainActivity main;

    @Before
    public void startServer() throws Exception {
        // Consent is written before any activity is built, so MainActivity opens without the
        // consent flow. commit() writes synchronously, so the value is stored before the server
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserProtocolActivity.USER_PROTOCOL_SP_NAME, 0)
                .edit().putBoolean(UserProtocolActivity.USER_PROTOCOL_AGREE_KEY, true).commit();
        // start() returns the server itself, which allows assigning and chaining in one
        // expression.
        server = new PlatformServer().start();
        server.useInApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity main() {
        // setup() runs create, start, resume and visible. The idle() after it runs whatever those
        // callbacks posted to the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (network replies come from other threads). */
    protected static boolean await(BooleanSupplier condition) {
        // The 8000 ms deadline bounds the wait. On timeout the final check below returns false
        // instead of throwing.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // Sleeping gives background threads time to post their replies. An interrupt ends
                // the wait with false, even if the condition has become true in the meantime.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    protected static String log(String tag, String part) {
        // Returns the first message under the tag that contains part, or null. Callers can
        // therefore use assertNotNull directly, or await a non-null result.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).filter(m -> m.contains(part)).findFirst().orElse(null);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message text (framework or support AlertDialog). */
    protected static String message() {
        // This fails with a NullPointerException when no dialog has been shown, or when the dialog
        // has no view with android.R.id.message.
        return ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs r with System.exit trapped; returns the exit status asked for, or null. */
    protected static Integer trapExit(Runnable r) {
        Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        // checkPermission is a no-op, so installing this manager blocks nothing else. That
        // includes the setSecurityManager call in finally that puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing here keeps System.exit from ending the test JVM. The status is recorded
                // before the throw, so it survives even if r catches the exception itself.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            r.run();
        } catch (SecurityException ignored) {
        } finally {
            System.setSecurityManager(old);
        }
        // Stays null when r never asked to exit.
        return status[0];
    }
}
