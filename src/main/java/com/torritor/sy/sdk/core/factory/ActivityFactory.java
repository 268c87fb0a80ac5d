/*
 * Application-level helpers built on UtilFactory's Application. They cover manifest meta-data
 * lookup and SharedPreferences access that records each file name it opens so clearSp can wipe
 * them. They also save images to the shared photo collection: downloadForPhoto fetches or decodes
 * an image on the async executor, and saveToAlbum writes it through MediaStore.
 */
package com.torritor.sy.sdk.core.factory;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用信息：meta-data、SharedPreferences、保存图片
 */
public class ActivityFactory {
    public static final String TAG = "sy-activity";
    public static final String GLOBAL_SP = "sy-global-sp";
    private final UtilFactory util;
    /**
     * Copy-on-write set: clearSp iterates over a snapshot, so names added during the loop do not
     * disturb it.
     */
    private final Set<String> spNames = new CopyOnWriteArraySet<>();

    public ActivityFactory(UtilFactory util) {
        this.util = util;
    }

    public String getMetaData(String key) {
        return getMetaData(key, null);
    }

    /**
     * meta-data 的文本值（aapt 会把数字、布尔写成对应类型，这里统一转为文本）
     */
    public String getMetaData(String key, String defaultValue) {
        try {
            Context app = util.application();
            // The package manager is queried on every call; a missing meta-data bundle or key
            // gives the default.
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            // Example: a manifest value of 123 arrives as an Integer and is returned as "123";
            // true becomes "true".
            return value == null ? defaultValue : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public SharedPreferences sp(String name) {
        // Only files opened through this method in the current process are known to clearSp.
        spNames.add(name);
        return util.application().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences globalSP() {
        return sp(GLOBAL_SP);
    }

    public void putSp(String key, String value) {
        globalSP().edit().putString(key, value).apply();
    }

    /**
     * 清除 SDK 使用过的全部 SharedPreferences
     */
    public void clearSp() {
        // Opening the global file first adds it to the set even if it was never used, so it is
        // always cleared. commit finishes writing each clear before the loop moves on.
        globalSP();
        for (String name : spNames) sp(name).edit().clear().commit();
    }

    /**
     * 把图片写入系统相册（媒体库的图片），返回它的 Uri
     */
    public Uri saveToAlbum(String displayName, String mimeType, byte[] bytes) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        ContentResolver resolver = util.application().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
        return uri;
    }

    /**
     * 保存图片到相册：data 为 base64 图片（可带 data:image/...;base64, 前缀）或图片地址
     */
    public void downloadForPhoto(String data) {
        util.async().submit(() -> {
            try {
                byte[] bytes;
                String name = "sy_" + System.currentTimeMillis();
                // Any text starting with http, https included, is downloaded with OkHttp; anything
                // else is treated as base64.
                if (data.startsWith("http")) {
                    try (Response resp = util.okHttp().newCall(new Request.Builder().url(data).build()).execute()) {
                        bytes = resp.body().bytes();
                    }
                } else {
                    // Only the text after the first comma is decoded, so
                    // data:image/png;base64,AAAA gives AAAA. With no comma, indexOf returns -1 and
                    // the whole string is decoded.
                    bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
                }
                // The format depends on whether png appears anywhere in the text; everything else
                // is saved as JPEG.
                boolean png = data.contains("png");
                Uri uri = saveToAlbum(name + (png ? ".png" : ".jpg"), png ? "image/png" : "image/jpeg", bytes);
                Log.d(TAG, "downloadForPhoto: " + uri);
                // Toast must be shown on the UI thread. Failures are only logged and show no
                // toast.
                util.async().uiThread(() -> Toast.makeText(util.application(), "图片已保存", Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                Log.e(TAG, "downloadForPhoto: ", e);
            }
        });
    }
}
