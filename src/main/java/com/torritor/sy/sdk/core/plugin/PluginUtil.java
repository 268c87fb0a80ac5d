/*
 * Finds plugin implementations registered under META-INF/services and calls methods on them by
 * reflection.
 */
package com.torritor.sy.sdk.core.plugin;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ServiceLoader;

/**
 * 插件查找与调用
 */
public class PluginUtil {
    private static final String TAG = "sy-plugin";

    /**
     * 读取类路径上的 META-INF/services/接口全名，返回其中第一个实现；没有注册时为 null
     */
    public static <T> T findPlugin(Class<T> service) {
        try {
            // Returns the first registered implementation and ignores any later ones.
            for (T plugin : ServiceLoader.load(service, PluginUtil.class.getClassLoader())) {
                return plugin;
            }
        } catch (Throwable e) {
            Log.w(TAG, "findPlugin " + service.getName(), e);
        }
        return null;
    }

    /**
     * Any exception thrown by the target arrives wrapped in InvocationTargetException.
     */
    public static Object makeMethodInvoke(Object target, Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        return method.invoke(target, args);
    }
}
