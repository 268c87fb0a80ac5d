/*
 * Lists the host environments built into BuildConfig and records the selected one in the private
 * SharedPreferences file sy-debug-config under the key config. getDebugConfigSet builds one Config
 * for the default key using HOST_CONFIG, plus one for each other map key, ordered by each map's
 * sort value. getConfig resolves the stored key back to a Config and falls back to the default.
 * setConfig stores a key. A Config's identity is its key alone.
 */
package com.torritor.sy.sdk.core.listener;

import android.content.Context;
import android.content.SharedPreferences;

import com.torritor.sy.sdk.wx.BuildConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 环境配置：BuildConfig.HOST_CONFIG（DEFAULT_CONFIG）与 DEBUG_HOST_CONFIG_MAP 中的各环境，选中的环境存于 SharedPreferences
 */
public class DebugConfig {
    public static final String SP_NAME = "sy-debug-config";
    public static final String KEY_CONFIG = "config";
    private final Context context;

    public DebugConfig(Context context) {
        this.context = context;
    }

    /**
     * 全部环境，按 sort 升序
     */
    public Set<Config> getDebugConfigSet() {
        List<Config> list = new ArrayList<>();
        list.add(new Config(BuildConfig.DEFAULT_CONFIG, BuildConfig.HOST_CONFIG));
        for (Map.Entry<String, Map<String, String>> e : BuildConfig.DEBUG_HOST_CONFIG_MAP.entrySet()) {
            // The default key is skipped here so it appears once, backed by HOST_CONFIG rather
            // than by the map's own entry for that key.
            if (!BuildConfig.DEFAULT_CONFIG.equals(e.getKey())) list.add(new Config(e.getKey(), e.getValue()));
        }
        // Ascending by the numeric sort entry. Environments without a parsable sort go last, for
        // example sort "1" before sort "5" before a missing sort.
        list.sort((a, b) -> Integer.compare(a.sort(), b.sort()));
        // LinkedHashSet keeps the sorted order for callers that iterate it.
        return new LinkedHashSet<>(list);
    }

    /**
     * 当前环境；存储的环境已不存在时为默认环境
     */
    public Config getConfig() {
        String key = sp().getString(KEY_CONFIG, BuildConfig.DEFAULT_CONFIG);
        Map<String, String> hosts = BuildConfig.DEBUG_HOST_CONFIG_MAP.get(key);
        // A stored key that is no longer in DEBUG_HOST_CONFIG_MAP, or the default key itself,
        // resolves to the default key with HOST_CONFIG.
        if (hosts == null || BuildConfig.DEFAULT_CONFIG.equals(key)) return new Config(BuildConfig.DEFAULT_CONFIG, BuildConfig.HOST_CONFIG);
        return new Config(key, hosts);
    }

    public void setConfig(String config) {
        // commit writes to disk before returning, so the choice is persisted once this call ends.
        sp().edit().putString(KEY_CONFIG, config).commit();
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static class Config {
        private final String config;
        private final Map<String, String> hosts;

        public Config(String config, Map<String, String> hosts) {
            this.config = config;
            this.hosts = hosts;
        }

        public String getConfig() {
            return config;
        }

        public Map<String, String> getHosts() {
            return hosts;
        }

        /**
         * Used only for ordering in getDebugConfigSet.
         */
        private int sort() {
            try {
                // A missing sort makes parseInt(null) throw, and so does a non-numeric value such
                // as "a". Either case sorts as Integer.MAX_VALUE, so "3" gives 3 and a missing
                // value goes last.
                return Integer.parseInt(hosts.get("sort"));
            } catch (Exception e) {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public boolean equals(Object o) {
            // Equality and the hash use only the key, so two Configs with the same key but
            // different host maps count as equal.
            return o instanceof Config && config.equals(((Config) o).config);
        }

        @Override
        public int hashCode() {
            return config.hashCode();
        }

        @Override
        public String toString() {
            // List displays show CONFIG_NAME from the host map when present, otherwise the raw
            // key.
            String name = hosts.get("CONFIG_NAME");
            return name == null ? config : name;
        }
    }
}
