/*
 * Loads the full content behind a Uri into memory through the app's ContentResolver.
 */
package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class FileURIUtil {

    /**
     * Reads every byte behind a file or content URI. Returns null when it cannot be read.
     */
    public static byte[] getByteArrayFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e("FileURIUtil", "getByteArrayFromUri " + uri + ": " + e);
            return null;
        }
    }
}
