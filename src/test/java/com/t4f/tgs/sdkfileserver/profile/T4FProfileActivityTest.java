/*
 * Robolectric tests for the profile picture flow. Each test starts T4FProfileActivity from a plain
 * activity with a JSON config, taps buttons in its popup, feeds back camera, album or crop
 * results, and checks which callback of the registered GetProfileInterface fired. Callbacks are
 * recorded in order in calls, and a successful image's bytes land in image. Native graphics mode
 * lets bitmaps be drawn, encoded and decoded for real.
 */
package com.t4f.tgs.sdkfileserver.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T4FProfileActivityTest {

    /**
     * Holds one entry per callback, so a test can check that exactly one outcome happened.
     */
    private final List<String> calls = new ArrayList<>();
    private byte[] image;
    private Activity game;

    @Before
    public void setUp() {
        // Registered statically before each test, so the activity under test reports into this
        // instance's fields.
        T4FProfileActivity.setProfileInterface(new GetProfileInterface() {
            @Override public void onSuccess(byte[] img, String type) { image = img; calls.add("success " + type); }
            @Override public void onCancel(String reason) { calls.add("cancel"); }
            @Override public void onError(String message) { calls.add("error"); }
            @Override public void onCompressError(String message) { calls.add("compressError"); }
        });
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds a config with the given compressType, crop shape and crop width; the mime and file
     * provider authority are fixed.
     */
    private static String json(int compressType, String type, int width) {
        return "{\"compressType\":" + compressType + ",\"mime\":\"image/png\",\"authorities\":"
                + "\"com.zyq.zjwg.profile.fileprovider\",\"tailor\":{\"type\":\"" + type + "\",\"width\":" + width + "}}";
    }

    private T4FProfileActivity fetch(String json) {
        T4FProfileActivity.FetchProfile(game, json);
        // FetchProfile only starts the activity, so the intent is taken from the game activity and
        // the activity is built by hand.
        Intent it = shadowOf(game).getNextStartedActivity();
        T4FProfileActivity act = Robolectric.buildActivity(T4FProfileActivity.class, it).setup().get();
        // Advances the main looper by 700 ms so posted and delayed startup work has run before the
        // test taps anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return act;
    }

    private void click(int id) {
        // The buttons live in the most recent popup window, not in the activity's own view tree.
        shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(id).performClick();
    }

    /** A PNG: left half red, right half blue. */
    private static byte[] picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        c.drawRect(w / 2f, 0, w, h, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the red and blue halves keep their exact colors.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Album pick of the picture at uri; returns the crop screen that opens. */
    private ClipImageActivity albumToCrop(T4FProfileActivity act, Uri uri) {
        click(R.id.btn_photo);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        // Answers the album pick with the file URI; the profile activity then starts the crop
        // screen for a result.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadowOf(act).getNextStartedActivityForResult().intent;
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // Runs the crop screen's pending main-thread work before the test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return clip;
    }

    private void back(T4FProfileActivity act, ClipImageActivity clip, int button) {
        clip.findViewById(button).performClick();
        ShadowActivity s = shadowOf(clip);
        // Hands the crop screen's result code and data back to the profile activity, as the system
        // would after the crop screen finishes.
        shadowOf(act).receiveResult(clip.getIntent(), s.getResultCode(), s.getResultIntent());
        // Every crop outcome, whether success, failure or cancel, must close the profile activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void badConfigGivesOneErrorAndCloses() {
        // Malformed JSON, an unsupported gif mime and a config holding only a mime must each give
        // exactly one error and close the activity.
        for (String json : new String[]{"{not json", json(0, "circle", 128).replace("image/png", "image/gif"),
                "{\"mime\":\"image/jpeg\"}"}) {
            calls.clear();
            T4FProfileActivity act = fetch(json);
            assertEquals(json, Arrays.asList("error"), calls);
            assertTrue(act.isFinishing());
        }
    }

    @Test
    public void popupCancelAndRefusedPermissionGiveCancel() {
        T4FProfileActivity act = fetch(json(0, "circle", 128));
        click(R.id.btn_cancel);
        assertEquals(Arrays.asList("cancel"), calls);
        assertTrue(act.isFinishing());

        calls.clear();
        act = fetch(json(0, "circle", 128));
        click(R.id.btn_camera);
        // Tapping camera without a granted permission asks for CAMERA; denying it is reported as a
        // cancel, not an error.
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, req.requestedPermissions[0]);
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("cancel"), calls);
        assertTrue(act.isFinishing());
    }

    @Test
    public void cameraPictureReturnedAtOnce() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        T4FProfileActivity act = fetch(json(0, "circle", 128));
        click(R.id.btn_camera);
        ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zyq.zjwg.profile.fileprovider", output.getAuthority());
        // compressType 0 skips cropping: the 40x30 photo written to the output URI comes back byte
        // for byte.
        byte[] photo = picture(40, 30);
        try (OutputStream os = act.getContentResolver().openOutputStream(output)) {
            os.write(photo);
        }
        shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("success circle"), calls);
        assertArrayEquals(photo, image);
    }

    @Test
    public void albumPictureDraggedAndCroppedUnderFrame() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // compressType 1 routes album pictures through the crop screen, cropped to a 64-pixel
        // rectangle.
        T4FProfileActivity act = fetch(json(1, "rectangle", 64));
        File file = new File(act.getCacheDir(), "album.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(picture(200, 100));
        }
        ClipImageActivity clip = albumToCrop(act, Uri.fromFile(file));
        View frame = clip.findViewById(R.id.clipViewLayout2);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The picture covers the frame centred, half red and half blue; dragging left shows its blue end.
        long t = SystemClock.uptimeMillis();
        // A 300-pixel drag to the left, from x 300 to x 0, moves the picture so its blue right end
        // sits under the frame's left edge.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 200, 0));
        back(act, clip, R.id.bt_ok);
        assertEquals(Arrays.asList("success rectangle"), calls);
        Bitmap crop = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The output uses the configured width in both directions, 64x64, whatever the picture's
        // 2:1 shape.
        assertEquals(64, crop.getWidth());
        assertEquals(64, crop.getHeight());
        int left = crop.getPixel(2, 32); // blue (passed through JPEG), red without the drag
        assertTrue(Integer.toHexString(left), Color.blue(left) > 200 && Color.red(left) < 50);
    }

    @Test
    public void cropCancelAndFailedCrop() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        T4FProfileActivity act = fetch(json(1, "circle", 128));
        // A missing album file still opens the crop screen, but confirming it yields compressError
        // rather than success.
        back(act, albumToCrop(act, Uri.fromFile(new File(act.getCacheDir(), "missing.png"))), R.id.bt_ok);
        assertEquals(Arrays.asList("compressError"), calls);

        calls.clear();
        act = fetch(json(1, "circle", 128));
        // Cancelling the crop screen reports cancel even though the picture could not be read.
        back(act, albumToCrop(act, Uri.fromFile(new File(act.getCacheDir(), "missing.png"))), R.id.btn_cancel);
        assertEquals(Arrays.asList("cancel"), calls);
    }
}
