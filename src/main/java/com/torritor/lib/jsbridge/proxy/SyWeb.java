/*
 * Sends native-to-page calls through one Sender and routes the page's answers back. create builds
 * a proxy that turns annotated methods into JSON messages. send parks a callback under a fresh id
 * when an answer is wanted, and response takes it out again. reply answers a call made by the
 * page.
 */
package com.torritor.lib.jsbridge.proxy;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 原生调用页面：create(Api.class) 返回的代理把 @SyCallHandler 方法的 (名称, JSON) 发送给页面；
 * 页面通过 response 回传答复。
 */
public final class SyWeb {

    /**
     * 把一条消息（JSON 文本）交给页面
     */
    public interface Sender {
        void send(String message);
    }

    /**
     * 页面的答复
     */
    public interface Callback {
        void onResponse(String data);
    }

    /**
     * 一次待发送的调用
     */
    public interface Call {
        void invoke();

        void invoke(Callback callback);
    }

    private final Sender sender;
    private final Map<String, Callback> callbacks = new HashMap<>();
    private final Gson gson = new Gson();
    private int nextId;

    public SyWeb(Sender sender) {
        this.sender = sender;
    }

    /**
     * 返回值为 Call 的方法在 invoke 时发送，其它方法调用即发送。
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            // Object methods such as toString and equals run on this SyWeb and never send a
            // message.
            if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
            // Every other interface method needs @SyCallHandler; without it getAnnotation returns
            // null and this line throws.
            String name = method.getAnnotation(SyCallHandler.class).value();
            Object arg = args == null || args.length == 0 ? null : args[0];
            // Only the first argument is sent: a String goes as is, null stays null, and any other
            // object becomes JSON through Gson.
            String data = arg == null || arg instanceof String ? (String) arg : gson.toJson(arg);
            Call call = new Call() {
                @Override
                public void invoke() {
                    send(name, data, null);
                }

                @Override
                public void invoke(Callback callback) {
                    send(name, data, callback);
                }
            };
            // A Call return type defers sending until invoke; any other method sends at once and
            // returns null.
            if (method.getReturnType() == Call.class) return call;
            call.invoke();
            return null;
        });
    }

    private void send(String name, String data, Callback callback) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", name);
        message.addProperty("data", data);
        if (callback != null) {
            // Ids count up from 1 (android_cb_1, android_cb_2, ...), so invoking the same Call
            // twice sends two messages with different ids.
            String id = "android_cb_" + (++nextId);
            callbacks.put(id, callback);
            message.addProperty("callbackId", id);
        }
        sender.send(message.toString());
    }

    /**
     * 页面对原生调用的答复
     */
    public void response(String callbackId, String data) {
        // remove makes each callback fire at most once; an unknown or repeated id is ignored.
        Callback callback = callbacks.remove(callbackId);
        if (callback != null) callback.onResponse(data);
    }

    /**
     * 原生对页面调用的答复
     */
    public void reply(String responseId, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("responseId", responseId);
        message.addProperty("responseData", data);
        sender.send(message.toString());
    }
}
