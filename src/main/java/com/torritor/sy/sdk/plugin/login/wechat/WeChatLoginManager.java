/*
 * Process-wide singleton that runs WeChat login through the WeChat open SDK. The constructor
 * creates and registers the API with the application context. login stores the listener, checks
 * that WeChat is installed and new enough, then sends a SendAuth request. The answer comes later
 * through handleLoginResult, which whoever receives the WeChat response must call; it maps the
 * error code to one listener callback and clears the listener. Only one listener is held, so a new
 * login replaces any pending one.
 */
package com.torritor.sy.sdk.plugin.login.wechat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录管理器
 */
public class WeChatLoginManager {
    
    private static final String TAG = "WeChatLoginManager";
    
    // 请替换为您的微信开放平台APP ID
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    
    /**
     * Created lazily under the class lock; the context argument only matters on the first call.
     */
    private static WeChatLoginManager instance;
    private Context context;
    private IWXAPI wxApi;
    /**
     * Listener of the pending login; replaced by each login call and cleared by handleLoginResult
     * or release.
     */
    private WeChatLoginListener loginListener;
    

    
    /**
     * 微信登录回调接口
     */
    public interface WeChatLoginListener {
        void onLoginSuccess(String code);
        void onLoginFailed(String error);
        void onLoginCancel();
    }
    
    /**
     * 获取单例实例
     */
    public static synchronized WeChatLoginManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatLoginManager(context);
        }
        return instance;
    }
    
    private WeChatLoginManager(Context context) {
        // The application context is kept so the long-lived singleton holds no Activity.
        this.context = context.getApplicationContext();
        initWeChat();
    }
    
    /**
     * 初始化微信SDK
     */
    private void initWeChat() {
        // 创建微信API实例
        wxApi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, true);
        
        // 注册到微信
        wxApi.registerApp(WECHAT_APP_ID);
        

    }
    
    /**
     * 发起微信登录
     */
    public void login(WeChatLoginListener listener) {
        // Stored before the checks so early failures reach this listener; on those paths it stays
        // set afterwards.
        this.loginListener = listener;
        
        // 检查是否安装微信
        if (!isWeChatAppInstalled()) {
            if (loginListener != null) {
                loginListener.onLoginFailed("未安装微信客户端");
            }
            return;
        }
        
        // 检查微信版本是否支持
        if (!checkWeChatVersionSupport()) {
            if (loginListener != null) {
                loginListener.onLoginFailed("微信版本过低，请升级微信");
            }
            return;
        }
        
        // 构造SendAuth.Req
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // 获取用户信息权限
        req.state = "wechat_sdk_demo";
        
        // 发送请求
        boolean result = wxApi.sendReq(req);
        if (!result && loginListener != null) {
            loginListener.onLoginFailed("调起微信失败");
        }
    }
    
    /**
     * 检查是否安装微信
     */
    public boolean isWeChatAppInstalled() {
        // False when the API was not created.
        return wxApi != null && wxApi.isWXAppInstalled();
    }
    
    /**
     * 检查微信版本是否支持
     */
    public boolean checkWeChatVersionSupport() {
        try {
            String weChatVersion = getWeChatVersion();
            // getWeChatVersion returns null when the package is missing, so this also covers "not
            // installed".
            if (TextUtils.isEmpty(weChatVersion)) {
                return false;
            }
            
            // 微信6.0.0以上版本才支持登录
            return isVersionSupported(weChatVersion, "6.0.0");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * 获取微信版本号
     */
    private String getWeChatVersion() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(
                    "com.tencent.mm", 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    
    /**
     * 版本比较
     */
    private boolean isVersionSupported(String version, String minVersion) {
        try {
            String[] current = version.split("\\.");
            String[] min = minVersion.split("\\.");
            
            // The shorter version is padded with zeros: "6.0" against "6.0.0" compares 6=6, 0=0,
            // 0=0 and returns true; "5.9.1" stops at 5<6 and returns false.
            int length = Math.max(current.length, min.length);
            
            for (int i = 0; i < length; i++) {
                int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
                int minPart = i < min.length ? Integer.parseInt(min[i]) : 0;
                
                if (currentPart > minPart) {
                    return true;
                } else if (currentPart < minPart) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // A non-numeric part such as "1-beta" makes parseInt throw, so the version counts as
            // unsupported.
            return false;
        }
    }
    
    /**
     * 处理微信登录回调
     */
    public void handleLoginResult(BaseResp resp) {
        // With no pending listener the response is dropped.
        if (loginListener == null) {
            return;
        }
        
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 用户同意授权
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String code = authResp.code;
                    
                    loginListener.onLoginSuccess(code);
                }
                break;
                
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                loginListener.onLoginCancel();
                break;
                
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 用户拒绝授权
                loginListener.onLoginCancel();
                break;
                
            default:
                loginListener.onLoginFailed("登录失败，错误码: " + resp.errCode);
                break;
        }
        
        // 重置监听器
        loginListener = null;
    }

    

    
    /**
     * 获取微信API实例
     */
    public IWXAPI getWxApi() {
        // The same instance created and registered in initWeChat.
        return wxApi;
    }
    
    /**
     * 释放资源
     */
    public void release() {
        // 清理监听器
        loginListener = null;
    }
}
