/*
 * Shared toolbox the SDK factories hang off. It owns one Gson, one OkHttpClient, the thread, HTTP,
 * config, activity and system helpers, and a cache of Retrofit API instances keyed by base URL and
 * interface. Helpers get this object in their constructors and reach each other through it, and
 * the Application must be set before calls that need it, such as loadOuterNetIp. The app key and
 * device ids come from a lazily made BaseMessageFactory.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.api.AdApi;
import com.torritor.sy.sdk.core.http.api.Ipv6SupportApi;
import com.torritor.sy.sdk.core.http.api.MhLogApi;
import com.torritor.sy.sdk.core.http.entity.SyIpV6Resp;
import com.torritor.sy.sdk.core.listener.ChannelIntercept;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.PluginUtil;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactoryImpl;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * SDK 工具集合：应用信息、线程、网络接口、系统工具、配置
 */
public class UtilFactory {
    public static final String LOCAL_UUID = "sy_local_uuid";
    public static final String CACHE_OAID = "cache_oaid";

    private Application application;
    private final Gson gson = new Gson();
    private final OkHttpClient okHttp = new OkHttpClient();
    private final Map<String, Object> apis = new ConcurrentHashMap<>();
    /**
     * Fields are initialized in order and each helper receives this while later fields are still
     * null, so a constructor here must not use helpers declared below it.
     */
    private final ActivityFactory activity = new ActivityFactory(this);
    private final AsyncFactory async = new AsyncFactory();
    private final HttpFactory http = new HttpFactory(this);
    private final ConfigFactory config = new ConfigFactory(this);
    private final SystemFactory system = new SystemFactoryImpl(this);
    private BaseMessageFactory base;
    private volatile String outerNetIp = "";

    {
        // Instance initializers run in textual order, so system is already assigned when this
        // block runs.
        system.constructorInit();
    }

    public void setApplication(Application application) {
        this.application = application;
        // Cleared so the outer IP of a previous Application is not reported until loadOuterNetIp
        // succeeds again.
        outerNetIp = "";
    }

    public Application application() {
        return application;
    }

    public ActivityFactory activity() {
        return activity;
    }

    public AsyncFactory async() {
        return async;
    }

    public HttpFactory http() {
        return http;
    }

    public ConfigFactory config() {
        return config;
    }

    public SystemFactory system() {
        return system;
    }

    /**
     * Lazy and synchronized so concurrent first calls build only one instance.
     */
    public synchronized BaseMessageFactory base() {
        if (base == null) base = new BaseMessageFactory(this);
        return base;
    }

    public Gson gson() {
        return gson;
    }

    public OkHttpClient okHttp() {
        return okHttp;
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public void uiThread(Runnable runnable) {
        async.uiThread(runnable);
    }

    public String getMetaData(String key) {
        return activity.getMetaData(key);
    }

    /**
     * 当前环境下该服务器的 Retrofit 接口（Gson 解析，回调在主线程）
     */
    @SuppressWarnings("unchecked")
    public <T> T create(ReqServer server, Class<T> api) {
        // The host is looked up on every call, so a change of environment yields a new key and a
        // new instance. Retrofit needs the base URL to end with a slash, so host "h" becomes "h/"
        // and the key becomes "h/|" plus the interface name.
        String host = config.webUrl().getHost(server);
        String baseUrl = host.endsWith("/") ? host : host + "/";
        // computeIfAbsent builds each API once per key; its callbacks are posted to the main
        // thread through SyHandler.
        return (T) apis.computeIfAbsent(baseUrl + "|" + api.getName(), k -> new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttp)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(r -> SyHandler.getUi().post(r))
                .build().create(api));
    }

    public AdApi ad() {
        return create(ReqServer.AD_SERVER, AdApi.class);
    }

    public MhLogApi mhLog() {
        return create(ReqServer.MH_LOG_SERVER, MhLogApi.class);
    }

    public String appKey() {
        return base().appKey();
    }

    public String imei() {
        return base().imei();
    }

    public String oaid() {
        return base().oaid();
    }

    public String androidId() {
        return base().androidId();
    }

    /**
     * 渠道号：注册了渠道插件（ChannelIntercept）时由插件给出，否则为 meta-data 渠道
     */
    public String channelId() {
        // The plugin is looked up on every call and given this factory before being asked, so its
        // channel takes precedence over the meta-data one.
        ChannelIntercept intercept = PluginUtil.findPlugin(ChannelIntercept.class);
        if (intercept != null) {
            intercept.setUtilFactory(this);
            return intercept.channel();
        }
        return base().channelId();
    }

    /**
     * 本地 UUID：首次生成后保存
     */
    public synchronized String localUUID() {
        // synchronized so two first-time callers on this instance don't save different ids; a
        // stored empty string counts as missing.
        String uuid = activity.globalSP().getString(LOCAL_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            activity.putSp(LOCAL_UUID, uuid);
        }
        return uuid;
    }

    /**
     * 外网 IP：平台（SY_IPV6_SERVER）看到的本机地址，未取到时为空串
     */
    public String outerNetIp() {
        return outerNetIp;
    }

    /**
     * SDK 初始化时在后台向平台查询外网 IP 并保存
     */
    public void loadOuterNetIp() {
        // Requires setApplication first, since the package name comes from it.
        Ipv6SupportApi.create().getIpMsg(application.getPackageName())
                .enqueue(new EntityCallback<SyResp<SyIpV6Resp>>() {
                    @Override
                    public void onResponse(SyResp<SyIpV6Resp> resp) {
                        // Only a successful reply with an ip replaces the value; otherwise the
                        // previous value stays, which is empty after setApplication.
                        if (resp.getRet() == 1 && resp.getContent() != null && resp.getContent().getIp() != null) outerNetIp = resp.getContent().getIp();
                    }
                });
    }

    /**
     * 获取 OAID：已缓存时直接返回，否则由 CPS 渠道获取（获取到后缓存为 cache_oaid）
     */
    public void syncOAID(OaidCallback callback) {
        String cached = activity.globalSP().getString(CACHE_OAID, "");
        // A cached id answers synchronously on the calling thread.
        if (!TextUtils.isEmpty(cached)) {
            callback.result(cached);
            return;
        }
        Cps.singleInstance().oaidIntercept(id -> {
            // An empty id from Cps means the callback is never called.
            if (!TextUtils.isEmpty(id)) callback.result(id);
        });
    }

    /**
     * 清除 SDK 的 SharedPreferences 缓存
     */
    public void clearSharedPreferencesCache() {
        activity.clearSp();
    }

    public interface OaidCallback {
        void result(String id);
    }
}
