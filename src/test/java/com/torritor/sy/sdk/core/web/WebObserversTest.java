/*
 * Drives the box, cloud-phone and apk-update JS handlers through real SDK screens in one long
 * scenario, using WebTestBase's open, web, loaded and call helpers to play the H5 page. The vip
 * button's container page hosts the box and cloud handlers, and the login screen hosts the
 * apk-update ones. Package manager state, such as a launcher activity for the box package or
 * install permission, is set up just before the handler that needs it. Started activities are
 * taken from the application's queue in order, so each check consumes one intent.
 */
package com.torritor.sy.sdk.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;

import com.torritor.stub.server.PlatformServer;
import com.torritor.sy.sdk.core.fun.box.dialog.BoxInstallDialog;
import com.torritor.sy.sdk.core.web.box.BoxWebObserver;
import com.torritor.sy.sdk.core.web.login.LoginRegisterActivity;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.demo.lib.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** The box, cloud and apk-update handlers the register calls add to the pages. */
public class WebObserversTest extends WebTestBase {

    /**
     * Removes the next started intent from the application's queue, so a second call for the same
     * start returns null.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void boxCloudAndApkHandlersUseTheSdkParts() throws Exception {
        main();
        click(R.id.btn_vip);
        ThirdApplicationContainerActivity page = open(ThirdApplicationContainerActivity.class, nextStarted());
        SDKWebView web = web(page);
        loaded(web);
        // With a game id, gameDetail2sdk must show the box install dialog on the hosting page,
        // found here by its fragment tag.
        call(web, "gameDetail2sdk", "{\"gameId\":1}");
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag(BoxInstallDialog.TAG));

        // Adds an activity with a MAIN/LAUNCHER filter for the box package, so a lookup of that
        // package's launch activity resolves.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName box = new ComponentName("com.torritor.sy.box", "com.torritor.sy.box.Main");
        pm.addActivityIfNotPresent(box);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(box, launcher);
        // Given 7, moreGift2sdk must start the box with the page extra set to moreGift.
        call(web, "moreGift2sdk", "7");
        Intent opened = nextStarted();
        assertEquals("moreGift", opened.getStringExtra(BoxWebObserver.EXTRA_PAGE));
        // The data is an intent: URI string, and the started intent must carry the action parsed
        // from it.
        call(web, "sendSyDiyIntent", "intent:#Intent;action=com.torritor.SY_TEST;end");
        assertEquals("com.torritor.SY_TEST", nextStarted().getAction());

        // Takes no data; only the prefix of the toast it shows is checked.
        call(web, "tencentCloudAppStartDevice", null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("云手机已启动"));

        click(R.id.btn_login);
        SDKWebView login = web(open(LoginRegisterActivity.class, nextStarted()));
        loaded(login);
        // The reply to the login page must contain 100072.
        assertTrue(call(login, "getApkUpdateMessage", null).contains("100072"));
        // The body is short text because only the install intent that follows is checked, not the
        // file contents.
        server.handle("GET", "/update/game.apk", req -> new PlatformServer.Response(200, "apk bytes"));
        pm.setCanRequestPackageInstalls(true);
        // FileProvider caches its roots statically; each Robolectric test has another data dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Clearing the static map makes FileProvider rebuild its roots for this test's data
        // directory before the downloaded file is shared.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        call(login, "doDownloadFile", server.baseUrl() + "/update/game.apk");
        // Peeks rather than pops, and polls until the next started intent has the apk MIME type,
        // which identifies the installer intent for the download.
        assertTrue(await(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType());
        }));
    }
}
