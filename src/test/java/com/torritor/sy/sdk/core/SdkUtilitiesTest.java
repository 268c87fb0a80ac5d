/*
 * Tests for the SDK's system helpers, emulator detection and channel id lookup, run on the
 * DemoTestBase Robolectric setup. System properties, package manager entries, sensors and build
 * fields are faked through Robolectric shadows, so each check sees a chosen device. The channel
 * test registers TestChannel through a META-INF/services file written at run time and removes it
 * again afterwards.
 */
package com.torritor.sy.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;

import com.torritor.sy.sdk.core.listener.ChannelIntercept;
import com.torritor.sy.sdk.core.plugin.channel.ChannelMsgFactory;
import com.torritor.sy.sdk.core.utils.emulator.EmulatorUtils;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;
import com.torritor.sy.sdk.demo.DemoTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** syUtil().system(), EmulatorUtils, channelId() with and without a channel plugin. */
public class SdkUtilitiesTest extends DemoTestBase {

    /** A channel plugin as its author would write it. */
    public static class TestChannel extends ChannelMsgFactory {
        /**
         * Static so the test can change what the registered plugin returns between channelId
         * calls.
         */
        static String param;

        @Override
        protected String channelTag() {
            return "ch";
        }

        @Override
        protected String getChannelSdkParam(Context context) {
            return param;
        }
    }

    private static void props(String... kv) {
        // Arguments are key, value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < kv.length; i += 2) ShadowSystemProperties.override(kv[i], kv[i + 1]);
    }

    @Test
    public void systemFactory() throws Exception {
        main();
        Application app = RuntimeEnvironment.getApplication();
        SystemFactory sys = SyGlobalUtils.syUtil().system();
        assertFalse(sys.isLandscape(app));
        // At mdpi one dp is one pixel, so a 640dp-wide landscape screen gives 640 width pixels.
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-mdpi");
        assertTrue(sys.isLandscape(app));
        assertEquals(640, sys.screenWidthPixels(app));

        // Device-like properties, a camera flash and a light sensor make isEmulator false.
        props("gsm.version.baseband", "M1", "ro.build.flavor", "phone-user", "ro.board.platform", "kona", "ro.product.board", "kona", "ro.hardware", "qcom");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertFalse(sys.isEmulator());
        // Emptying the baseband and setting emulator-style flavor, hardware and qemu values flips
        // it to true.
        props("gsm.version.baseband", "", "ro.build.flavor", "sdk_gphone_x86-userdebug", "ro.hardware", "ranchu", "ro.kernel.qemu", "1");
        assertTrue(sys.isEmulator());
        assertEquals("ranchu", sys.getSystemProperty("ro.hardware"));
        // An unknown property comes back as null, not as an empty string.
        assertNull(sys.getSystemProperty("no.such.property"));

        // Expects immersive sticky system UI and short-edge cutout mode on the main activity
        // window.
        sys.miuiBottomBarMake(main);
        assertTrue((main.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, main.getWindow().getAttributes().layoutInDisplayCutoutMode);

        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        // Both overloads, with and without a context, must agree for an installed package and for
        // a missing one.
        assertTrue(sys.checkApplicationIsInstall(main, "com.tencent.mm") && sys.checkApplicationIsInstall("com.tencent.mm"));
        assertFalse(sys.checkApplicationIsInstall(main, "com.none") || sys.checkApplicationIsInstall("com.none"));

        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear(); // FileProvider keeps an earlier test's data dir
        File apk = new File(app.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[]{1});
        sys.installApk(main, apk);
        Intent install = shadowOf(main).getNextStartedActivityForResult().intent;
        // The apk is handed over as a content URI from the SDK's FileProvider, with the
        // package-archive type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zyq.zjwg.xxxxx.sy.fileprovider", install.getData().getAuthority());
        shadowOf(main).receiveResult(install, Activity.RESULT_OK, null);
        // The result code is logged as its number; -1 is Activity.RESULT_OK.
        assertTrue(log("sy-sys", "install apk result : -1") != null);

        Boolean[] can = {null};
        // Without install permission the check starts an activity for result and answers only
        // after that result arrives, here with false.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        sys.checkInstallPermission(main, b -> can[0] = b);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(false, can[0]);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With permission allowed, the callback answers true at once.
        sys.checkInstallPermission(main, b -> can[0] = b);
        assertEquals(true, can[0]);

        assertTrue(sys.isNetwork());
        sys.checkNetWork(n -> can[0] = n);
        assertEquals(true, can[0]);

        sys.invokeUrlToIntent("https://pages.example/a");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("https://pages.example/a", view.getDataString());
        // The URL is opened from the application context, hence the new-task flag.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void emulatorUtils() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Real-phone build values and no emulator packages give "none".
        ShadowBuild.setFingerprint("maker/phone/phone:15/AP1A/1:user/release-keys");
        ShadowBuild.setModel("PHONE-X1");
        ShadowBuild.setDevice("phone");
        ShadowBuild.setProduct("phone");
        assertFalse(EmulatorUtils.isEmulator(c));
        assertEquals("none", new JSONObject(EmulatorUtils.getEmulatorDetail(c)).getString("emulator_type"));
        PackageInfo nox = new PackageInfo();
        nox.packageName = "com.bignox.launcher";
        // Installing that launcher package alone makes isEmulator true and names the emulator type
        // tied to it.
        shadowOf(c.getPackageManager()).installPackage(nox);
        assertTrue(EmulatorUtils.isEmulator(c));
        assertEquals("夜神模拟器", new JSONObject(EmulatorUtils.getEmulatorDetail(c)).getString("emulator_type"));
        // An SDK-style model switches detection to the build fields, reported as detect_method
        // build.
        ShadowBuild.setModel("sdk_gphone64_x86_64");
        JSONObject detail = new JSONObject(EmulatorUtils.getEmulatorDetail(c));
        assertEquals("SDK模拟器", detail.getString("emulator_type"));
        assertEquals("build", detail.getString("detect_method"));
    }

    /** Robolectric's sandbox class loader keeps META-INF/services lookups; drop them so the new file is read. */
    private void forgetServiceLookups() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        // Walks up the loader's class chain, since the field may be declared on a superclass;
        // classes without the field are skipped.
        for (Class<?> c = loader.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("serviceLoaderResources");
                f.setAccessible(true);
                ((Map<?, ?>) f.get(loader)).clear();
            } catch (NoSuchFieldException ignored) {
            }
        }
    }

    @Test
    public void channelFromARegisteredPluginElseMetaData() throws Exception {
        // Without a plugin the channel id is 5, read from meta-data.
        assertEquals("5", SyGlobalUtils.syUtil().channelId());
        File dir = new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile();
        // Written next to robolectric.properties so the file lands in a test classpath root where
        // service lookups find it.
        File services = new File(dir, "META-INF/services/" + ChannelIntercept.class.getName());
        services.getParentFile().mkdirs();
        Files.write(services.toPath(), TestChannel.class.getName().getBytes());
        forgetServiceLookups();
        try {
            TestChannel.param = "ch01_123";
            // The plugin's param decides the id: ch01_123 gives ch01#123, 123_ch01 gives
            // ch01#null#123, and the three-part a_b_c gives null.
            assertEquals("ch01#123", SyGlobalUtils.syUtil().channelId());
            TestChannel.param = "123_ch01";
            assertEquals("ch01#null#123", SyGlobalUtils.syUtil().channelId());
            TestChannel.param = "a_b_c";
            assertEquals("null", SyGlobalUtils.syUtil().channelId());
        } finally {
            // Deleting the file and clearing cached lookups again leaves later code without the
            // plugin, which the final check for 5 confirms.
            services.delete();
            forgetServiceLookups();
        }
        assertEquals("5", SyGlobalUtils.syUtil().channelId());
    }
}
