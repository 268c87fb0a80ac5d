/*
 * Maps handler names to observer methods and runs them for calls from the page. register scans an
 * observer's class chain once. handle looks up the name, builds arguments from the data string
 * through args and invokes the method. It turns the result into reply text and sends any failure
 * to the observer's exception method when one exists.
 */
package com.torritor.lib.jsbridge.register;

import android.util.Log;

import com.google.gson.Gson;
import com.torritor.lib.jsbridge.SyHandler;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理器注册表：保存观察者的 @SyHandler 方法，按名称执行页面的调用。
 */
public class SyRegister {

    private static final String TAG = "sy-js-bridge";

    private final Map<String, Entry> handlers = new HashMap<>();

    private final Gson gson = new Gson();

    private static class Entry {
        final Object observer;
        final Method method;
        final Method error;

        Entry(Object observer, Method method, Method error) {
            this.observer = observer;
            this.method = method;
            this.error = error;
        }
    }

    /**
     * 注册观察者的全部 @SyHandler 方法（子类的同名处理器优先）；后注册的观察者覆盖同名处理器。
     */
    public void register(Object observer) {
        if (observer == null) return;
        Map<String, Method> found = new HashMap<>();
        Method error = null;
        // The walk goes from the observer's class up to Object, and the first method found for a
        // name wins, so a subclass handler hides a superclass one. The first @SyRegisterException
        // method found handles errors. Interfaces are not scanned.
        for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SyHandler handler = m.getAnnotation(SyHandler.class);
                if (handler != null && !found.containsKey(handler.value())) {
                    m.setAccessible(true);
                    found.put(handler.value(), m);
                } else if (error == null && m.isAnnotationPresent(SyRegisterException.class)) {
                    m.setAccessible(true);
                    error = m;
                }
            }
        }
        for (Map.Entry<String, Method> e : found.entrySet()) {
            // Names are replaced one by one, so an earlier observer keeps any handlers the new one
            // does not declare.
            handlers.put(e.getKey(), new Entry(observer, e.getValue(), error));
        }
    }

    /**
     * 执行页面调用的处理器
     *
     * @return 回传给页面的数据（String 原样，其它转为 JSON），没有则为 null
     */
    public String handle(String name, String data) {
        Entry entry = handlers.get(name);
        if (entry == null) {
            Log.w(TAG, "没有注册的处理器: " + name);
            return null;
        }
        try {
            Object result = entry.method.invoke(entry.observer, args(entry.method, data));
            return result == null || result instanceof String ? (String) result : gson.toJson(result);
        } catch (Throwable t) {
            // A failure inside the handler arrives wrapped in InvocationTargetException and is
            // unwrapped. Argument errors, such as bad JSON from args, are passed on as they are.
            Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
            if (entry.error == null) {
                Log.e(TAG, "处理器异常: " + name, cause);
            } else {
                try {
                    entry.error.invoke(entry.observer, cause);
                } catch (Exception e) {
                    Log.e(TAG, "异常处理器异常: " + name, e);
                }
            }
            return null;
        }
    }

    private Object[] args(Method method, String data) {
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every parameter gets the same data string. A String parameter takes it raw, and any
            // other type is parsed by Gson into the parameter's generic type. @ToJson forces
            // parsing and @DataBody forces raw text; when both are present, the later one wins.
            // For (String s, Map<String, Object> m) with data {"a":1}, s gets the text and m gets
            // the parsed map.
            boolean toJson = types[i] != String.class;
            for (Annotation a : annotations[i]) {
                if (a instanceof ToJson) toJson = true;
                else if (a instanceof DataBody) toJson = false;
            }
            args[i] = toJson ? gson.fromJson(data, method.getGenericParameterTypes()[i]) : data;
        }
        return args;
    }
}
