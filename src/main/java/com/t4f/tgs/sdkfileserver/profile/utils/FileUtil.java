package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The app's cache directory on external storage, or its internal cache directory when no
     * external storage is mounted. Both are covered by the profile FileProvider paths.
     */
    public static String getSDCardPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
