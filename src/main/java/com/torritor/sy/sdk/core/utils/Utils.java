/*
 * Static helpers: null defaults, a broad emptiness test, random numbers with exclusions, hex
 * digests, deep copies by Java serialization, date formatting, app signature digests and WebView
 * data clearing. All digests share one private method that hex-encodes bytes. Failures either
 * become IllegalStateException or are logged and turned into null.
 */
package com.torritor.sy.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * 通用工具
 */
public final class Utils {
    public static final String TAG = "sy-utils";

    public static <T> T notNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * null、空文本、空集合、已回收的引用都算空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) return true;
        if (obj instanceof CharSequence) return ((CharSequence) obj).length() == 0;
        if (obj instanceof Collection) return ((Collection<?>) obj).isEmpty();
        // A Reference whose referent has been cleared counts as empty, as does null, "" or an
        // empty collection. Any other type, including arrays and maps, is never empty.
        if (obj instanceof Reference) return ((Reference<?>) obj).get() == null;
        return false;
    }

    /**
     * [min, max] 之间的随机数，不取 exclude 中的值
     */
    public static long intRandom(long min, long max, long... exclude) {
        while (true) {
            // nextLong's upper bound is exclusive, hence max + 1. It throws
            // IllegalArgumentException when min > max.
            long value = ThreadLocalRandom.current().nextLong(min, max + 1);
            boolean excluded = false;
            // Redraws until the value is outside exclude. For min=1, max=3, exclude 2, it returns
            // 1 or 3. If every value in the range is excluded, the loop never ends.
            for (long e : exclude) excluded |= e == value;
            if (!excluded) return value;
        }
    }

    /**
     * 32 位小写 MD5
     */
    public static String md5(String text) {
        // Hashes the UTF-8 bytes. A null text throws NullPointerException.
        return digest("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, with negatives taken unsigned, for
            // example -1 gives "ff". A 16-byte MD5 gives 32 characters.
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // Covers an unknown algorithm name as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 序列化深拷贝
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T cloneByStream(T obj) {
        // Writes the object to a byte array and reads it back, so the copy shares no serializable
        // state with the original. Every object in the graph must be Serializable, or
        // IllegalStateException is thrown.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(obj);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static DateText date() {
        return new DateText(new Date());
    }

    public static DateText date(Date date) {
        return new DateText(date);
    }

    /**
     * 应用签名的 MD5 / SHA1 / SHA256 摘要（写入日志），返回 MD5
     */
    @SuppressWarnings("deprecation")
    public static String getSign(Context context) {
        try {
            // GET_SIGNATURES returns the signing certificates. A missing package or null
            // signatures ends up in the catch and returns null.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String md5 = null;
            // Logs all three digests of each certificate and returns the MD5 of the last one.
            for (Signature signature : info.signatures) {
                byte[] bytes = signature.toByteArray();
                md5 = digest("MD5", bytes);
                Log.d(TAG, String.format("getSign MD5:%s SHA1:%s SHA256:%s", md5, digest("SHA1", bytes), digest("SHA-256", bytes)));
            }
            return md5;
        } catch (Exception e) {
            Log.e(TAG, "getSign: ", e);
            return null;
        }
    }

    /**
     * 清除浏览器缓存、Cookie 与 Web 存储
     */
    public static void clearWebCache(Context context) {
        try {
            // Builds a throwaway WebView only to clear the shared disk cache. Any failure here
            // skips the later steps in this block.
            new WebView(context).clearCache(true);
            CookieManager.getInstance().removeAllCookies(null);
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            Log.e(TAG, "clearWebCache: ", e);
        }
        // These database deletions run even when the clearing above threw.
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    public static class DateText {
        private final Date date;

        DateText(Date date) {
            this.date = date;
        }

        public String format() {
            // Creates a new formatter on every call because SimpleDateFormat is not thread-safe.
            // Output looks like yyyy-MM-dd HH:mm:ss in 24-hour time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
        }
    }
}
