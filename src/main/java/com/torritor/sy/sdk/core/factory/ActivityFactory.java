package com.torritor.sy.sdk.core.factory;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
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
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? defaultValue : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    public SharedPreferences sp(String name) {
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
        globalSP();
        for (String name : spNames) sp(name).edit().clear().commit();
    }

    /**
     * 保存图片到相册目录：data 为 base64 图片（可带 data:image/...;base64, 前缀）或图片地址
     */
    public void downloadForPhoto(String data) {
        util.async().submit(() -> {
            try {
                byte[] bytes;
                String name = "sy_" + System.currentTimeMillis();
                if (data.startsWith("http")) {
                    try (Response resp = util.okHttp().newCall(new Request.Builder().url(data).build()).execute()) {
                        bytes = resp.body().bytes();
                    }
                } else {
                    bytes = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
                }
                String ext = data.contains("png") ? ".png" : ".jpg";
                File dir = util.application().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir != null && !dir.exists()) dir.mkdirs();
                File file = new File(dir, name + ext);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                Log.d(TAG, "downloadForPhoto: " + file.getAbsolutePath());
                util.async().uiThread(() -> android.widget.Toast.makeText(util.application(), "图片已保存", android.widget.Toast.LENGTH_SHORT).show());
            } catch (Exception e) {
                Log.e(TAG, "downloadForPhoto: ", e);
            }
        });
    }
}
