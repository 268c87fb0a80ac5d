/*
 * Starts activities and routes their results back to callbacks. startActivityForResult picks a
 * request code from a rotating range of 256 codes starting at 0x5a00 and stores the callback under
 * it. onActivityResult later removes that callback and runs it. Both share the static CALLBACKS
 * table under the class lock. The Bundle helpers store and read one Serializable under a fixed
 * key.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import java.io.Serializable;

/**
 * 界面跳转工具。startActivityForResult 的结果经 SDK 的 onActivityResult（SdkFactory.onActivityResult）交给回调
 */
public final class ActUtil {
    /** 参数 Bundle 中序列化对象的键 */
    public static final String KEY_SERIALIZABLE = "sy_serializable";
    /**
     * Request codes run from REQUEST_BASE to REQUEST_BASE + 0xff inclusive, which gives 256 codes.
     */
    private static final int REQUEST_BASE = 0x5a00;
    private static final SparseArray<ActivityResult> CALLBACKS = new SparseArray<>();
    private static int nextRequest = REQUEST_BASE;

    public static void startActivity(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        // Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static synchronized void startActivityForResult(Activity activity, Intent intent, ActivityResult result) {
        // Hands out the current code, then wraps: after REQUEST_BASE + 0xff the next code is
        // REQUEST_BASE again. A callback still pending under a reused code is replaced.
        int requestCode = nextRequest++;
        if (nextRequest > REQUEST_BASE + 0xff) nextRequest = REQUEST_BASE;
        // Registered before launching, so the callback is already stored when the result arrives.
        CALLBACKS.put(requestCode, result);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 把结果交给 startActivityForResult 的回调；不是它发起的请求返回 false
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gets and removes the callback under the lock, so each callback runs at most once. It is
        // then called outside the lock.
        ActivityResult result;
        synchronized (ActUtil.class) {
            result = CALLBACKS.get(requestCode);
            CALLBACKS.remove(requestCode);
        }
        if (result == null) return false;
        result.result(resultCode, data);
        return true;
    }

    public static Bundle toBundle(Serializable value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_SERIALIZABLE, value);
        return bundle;
    }

    public static <T> T getSerializable(Class<T> cls, Bundle bundle) {
        return getSerializable(cls, bundle, null);
    }

    @SuppressWarnings("deprecation")
    public static <T> T getSerializable(Class<T> cls, Bundle bundle, T defaultValue) {
        // A null bundle or a missing key gives null, which falls through to defaultValue.
        Object value = bundle == null ? null : bundle.getSerializable(KEY_SERIALIZABLE);
        // A value of the wrong type also yields defaultValue instead of throwing
        // ClassCastException.
        return cls.isInstance(value) ? cls.cast(value) : defaultValue;
    }

    public interface ActivityResult {
        void result(int resultCode, Intent data);
    }
}
