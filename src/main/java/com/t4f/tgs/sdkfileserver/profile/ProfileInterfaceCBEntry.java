/*
 * Static relays from the profile-image flow to a GetProfileInterface. Each one forwards its
 * arguments to the matching callback and does nothing when the instance is null. The two error
 * relays log the message under T4FProfileActivity.TAG first, so errors are logged even with no
 * listener.
 */
package com.t4f.tgs.sdkfileserver.profile;

import android.util.Log;

/**
 * Hands each result of the profile-image flow to the game's GetProfileInterface, when one is set.
 */
public class ProfileInterfaceCBEntry {

    public static void success(GetProfileInterface inst, byte[] image, String type) {
        if (inst != null) {
            inst.onSuccess(image, type);
        }
    }

    public static void cancel(GetProfileInterface inst, String reason) {
        if (inst != null) {
            inst.onCancel(reason);
        }
    }

    public static void error(GetProfileInterface inst, String message) {
        Log.e(T4FProfileActivity.TAG, "error: " + message);
        if (inst != null) {
            inst.onError(message);
        }
    }

    public static void errorCompress(GetProfileInterface inst, String message) {
        Log.e(T4FProfileActivity.TAG, "errorCompress: " + message);
        if (inst != null) {
            inst.onCompressError(message);
        }
    }
}
