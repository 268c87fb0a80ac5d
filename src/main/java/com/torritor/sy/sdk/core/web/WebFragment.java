/*
 * Hosts a web page in a WebView inside a fragment and lets the page call native handlers by name.
 * On view creation the WebView is set up and this fragment is registered as the bridge observer.
 * Proxy interfaces for calling into the page are then built, the subclass runs loadBefore, and the
 * subclass's webUrl is loaded behind a loading fragment. Lifecycle callbacks are passed to the
 * page through WebFragmentLifeCycleApi. onResume also tells the page when the user comes back from
 * an Alipay link opened by gameOpenDownloads. Bubble-click ids sent by the page are merged into
 * per-user lists in shared preferences.
 */
package com.torritor.sy.sdk.core.web;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.lib.jsbridge.register.SyRegisterException;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.SyWebRoleEntity;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply the URL and any setup before loading. Methods marked with SyHandler can be
 * called from the page once register(this) has run in onViewCreated.
 */
public abstract class WebFragment extends SyBaseFragment implements WebBridgeObserver {

    /**
     * Web容器
     */
    protected SDKWebView webView;

    /**
     * H5-Api
     */
    protected CallApi callApi;

    /**
     * 框架 - Fragment 生命周期 - Api
     */
    protected WebFragmentLifeCycleApi webFragmentLifeCycleApi;

    /**
     * 标志当前界面拉起支付宝  true， 回到游戏时通知 Web 端
     */
    private boolean isSkip2Alipay = false;

    public static final String TAG = "sy-web-view";

    public static final String META_DATA_SY_WEB_AGREE_ACTIVITY_FINISH = "SY_WEB_AGREE_ACTIVITY_FINISH";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment framework adds the
        // returned view itself.
        return inflater.inflate(R.layout.sy_fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.syWebView);
        webView.setDebug(false);
        webView.setDrawingCacheEnabled(true);
        // The WebView starts invisible only when all three AppMarket checks hold. Short-circuit
        // evaluation means config() and singleInstance() are only consulted once isLive() is true.
        boolean invisible = AppMarket.isLive() && AppMarket.config().isSupportThirdPlatform() && AppMarket.singleInstance().isInvisible();
        webView.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        // The bridged page needs JavaScript and DOM storage. Media playback still waits for a user
        // gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        // Mixed content mode and third-party cookie acceptance exist only from API 21, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Registration comes before create() and before the page loads, so the annotated handlers
        // are bound by the time the page first calls in.
        webView.register(this);
        // create returns proxies whose methods send the named SyCallHandler calls to the page. The
        // lifecycle overrides and onResume use these fields, so they must be assigned here.
        callApi = webView.create(CallApi.class);
        webFragmentLifeCycleApi = webView.create(WebFragmentLifeCycleApi.class);
        // loadBefore and then the box-level registration in loadConfig both run before the URL is
        // fetched, so the page loads with everything already wired.
        loadBefore(webView, callApi);
        loadConfig(webView, callApi);
        String loadUrl = webUrl();
        Log.d(TAG, "loadUrl: "+loadUrl);
        /*webUrl() 重写的方法  子类继承WebFragment  可自定义加载的链接*/
        if(TextUtils.isEmpty(loadUrl)) {
            Log.e(TAG, "加载的链接为空！");
            finish();
            return;
        }
        // The page-finished listener removes the same cached instance that is added here, so both
        // calls go through getLoadingFragment.
        add(getLoadingFragment());
        // 页面加载完成后移除加载界面
        webView.setPageLoadFinishListener(() -> remove(getLoadingFragment()));
        webView.loadUrl(loadUrl);
    }

    private void loadConfig(SDKWebView webView, CallApi callApi) {
        // Hands this fragment and its WebView to the global event hub for box-level registration.
        SyGlobalUtils.event().boxInitRegisterWebView(this, webView);
    }

    @Override
    public void onResume() {
        super.onResume();
        SyGlobalUtils.event().boxOnResume(getActivity());
        webFragmentLifeCycleApi.onResume();
        // The flag is cleared after one notification, so the page hears backGameFromAliPay once,
        // on the first resume after opening an alipays link.
        if(isSkip2Alipay) {
            callApi.backGameFromAliPay();
            isSkip2Alipay = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        webFragmentLifeCycleApi.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        webFragmentLifeCycleApi.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        webFragmentLifeCycleApi.onStop();
    }

    private WeakReference<LoadingFragment> loadingFragmentRef;
    /**
     * A new LoadingFragment is created only when Utils.isEmpty reports the reference as empty.
     * Otherwise the cached instance is returned.
     */
    public LoadingFragment getLoadingFragment(){
        if(Utils.isEmpty(loadingFragmentRef)) {
            loadingFragmentRef = new WeakReference<>(new LoadingFragment());
        }
        return loadingFragmentRef.get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * web 端 固有的方法， 用于判断APK端是否具备对应功能
     */
    private static List<String> getH5ToAndroidFuns() {
        // Names the native capabilities the page can query through getAllPermissions. A fresh list
        // is built on every call.
        List<String> funNameList = new ArrayList<>();
        funNameList.add("tencentCloudPayToBox");/*用户选择了云手机支付*/
        funNameList.add("tencentCloudSetDevices");/*云手机套餐初始化*/
        funNameList.add("tencentCloudAppStartDevice");/*开机*/
        funNameList.add("tencentCloudAppRestartDevice"); /*重启*/
        funNameList.add("tencentCloudAppRefreshDevice");/*刷机*/
        funNameList.add("getApkUpdateMessage");
        funNameList.add("doDownloadFile");//下载文件
        funNameList.add("sendSyDiyIntent");
        funNameList.add("gameDetail2sdk");//游戏详情
        funNameList.add("moreGift2sdk");//更多礼包
        funNameList.add("boxMainPage2sdk");//App主页
        funNameList.add("boxSkipAnyPage2Sdk");//跳转任意页面
        funNameList.add("boxLoginFail2Sdk");//在APP内时， 资产模块的角色信息登录失败
        funNameList.add("skipWXBox2Sdk");//跳转微信搜索页
        funNameList.add("registInnerPurchaseFunction");//内购订单支付开始
        funNameList.add("normalThirdSdkLogin");//APP内单开，APK 监听到APP退出
        funNameList.add("registReturnGameFunction");
        funNameList.add("registQuitGameFunction");//退出游戏
        funNameList.add("registQuitGameFunction");//退出游戏
        funNameList.add("gameOpenDownloads");
        funNameList.add("openFloatBall");
        funNameList.add("notifyRemindReadArticleId");
        funNameList.add("getOutNetIp");
        funNameList.add("syGetOaid");//某些渠道游戏需拿取oaid
        funNameList.add("syGetLocalUuid");
        funNameList.add("syGetAppKey");
        funNameList.add("registScreenShotingFunction");//截图
        funNameList.add("registShowFloatFunction");//截图后显示小窗函数
        funNameList.add("getOrdersInfo");
        funNameList.add("registFunSuccessReportFunction");
        funNameList.add("registFunFailFunction");//无S2B时-跳转帮助中心
        funNameList.add("registSaveImgFunction");//-保存图片至相册
//        自定义的悬浮收起小窗
        funNameList.add("setActionFloatParams");
        funNameList.add("setActionFloatParams");
        Log.i(TAG, "getAllPermissions: ");
        return funNameList;
    }

    /**
     * Web 端调用 registReturnGameFunction 时关闭界面
     */
    @SyHandler("registReturnGameFunction")
    protected void closeListener(){
        finish();
    }

    @SyHandler("getAllPermissions")
    protected String getAllPermissions(){
        // Returns the List.toString form: a two-item list becomes "[a, b]", a bracketed
        // comma-separated string rather than quoted JSON.
        return getH5ToAndroidFuns().toString();
    }

    @SyHandler("clickBubbleId")
    protected void clickBubbleId(String data){
        Log.d(TAG, "clickBubbleId: " + data);
        Gson gson = new Gson();
        // Gson fills the private fields by name, so the page must send the keys target_type and
        // id, for example {"id":[1,2,3],"target_type":2}. An empty id list returns without
        // touching preferences.
        ClickedBubbleId clickId = gson.fromJson(data, ClickedBubbleId.class);
        List<Integer> clickIdList = clickId.getId();
        if(clickIdList.size() == 0) return;
        final SharedPreferences globalSP = SyGlobalUtils.instance().getUtilFactory().activity().globalSP();
        saveClickIdList(clickId, clickIdList, globalSP);
    }

    /**
     * Gson target that mirrors the page payload. Per the field comments, target_type 2 marks
     * vouchers and 3 marks activity messages.
     */
    class ClickedBubbleId{

        /**
         * id : [1,2,3]
         * target_type : 2
         */

        private int target_type;//2-优惠券 3-活动消息
        private List<Integer> id;//已经点击了气泡的id

        public int getTargetType() {
            return target_type;
        }

        public List<Integer> getId() {
            return id;
        }
    }

    private static void saveClickIdList(ClickedBubbleId clickId, List<Integer> clickIdList, SharedPreferences globalSP) {
        String key ;
        // The key is a fixed prefix plus the current user id, so each user keeps separate lists.
        // Any target type other than 2 or 3 saves nothing.
        if(clickId.getTargetType() == 2){
            key = "sy_float_bubble_click_voucher_id" + SyGlobalUtils.config().getUserId();
        } else if(clickId.getTargetType() == 3){
            key = "sy_float_bubble_clcik_message_id" + SyGlobalUtils.config().getUserId();
        }else{
            return;
        }
        String spClickedIdStr = globalSP.getString(key, "");
        Log.w(TAG, "saveClickIdList spClickedIdStr: " + spClickedIdStr);
        List<Integer> clickedIdList;
        if(TextUtils.isEmpty(spClickedIdStr)){
            clickedIdList = new ArrayList<>();
        } else {
            // A non-empty stored value is the JSON integer array written at the end of this
            // method.
            clickedIdList = new Gson().fromJson(spClickedIdStr, (new TypeToken<List<Integer>>() {}.getType()));
        }
        // The merge keeps the stored order and appends new ids, skipping ids already present and
        // nulls. For example, stored [1,2] plus incoming [2,3] gives [1,2,3].
        for (Integer idItem : clickIdList) {
            if(!clickedIdList.contains(idItem) && idItem != null){
                clickedIdList.add(idItem);
            }
        }
        Log.e(TAG, "saveClickIdList: " + clickedIdList);
        // apply commits the merged list asynchronously, so a read right after sees the in-memory
        // value.
        globalSP.edit().putString(key, new Gson().toJson(clickedIdList)).apply();

    }

    //退出游戏到登录界面
    @SyHandler("registQuitGameFunction")
    protected void exitApp(){
        try {
            Log.d(TAG, "退出游戏到登录界面");
            // Logs out through the event hub and then closes the screen. Any exception is printed
            // and swallowed, so finish is skipped if logout throws.
            SyGlobalUtils.event().logout(false,true);
            finish();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @SyHandler("gameOpenDownloads")
    public void openUrl(String data){
        Log.d(TAG, "openUrl: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The page sends {"gameUrl":"..."}. A missing key or malformed JSON throws, and the
            // catch below logs it.
            String gameUrl = jsonObject.getString("gameUrl");
            // Any URL containing "alipays" sets the flag, so onResume notifies the page when the
            // user returns.
            if(gameUrl.contains("alipays")) {
                isSkip2Alipay = true;
            }
            Uri uri = Uri.parse(gameUrl);
            // ACTION_VIEW with the BROWSABLE category, and with component and selector cleared,
            // leaves the system to pick any app that opens this link as browsable. If none can,
            // startActivity throws and the error is logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "请求链接错误: " + e.getMessage());
        }
    }

    @SyHandler("openFloatBall")
    public void openFloatBall(String data) {
        // data is appended as given as the reRoute query value on the configured float-ball URL.
        String funUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.FLOAT_BALL_FUN_URL) + "?reRoute=" + data;
        Log.d(TAG, "openFloatBall: "+funUrl);
        // The hosting activity is finished first. After a one-second sleep on the calling thread,
        // the third-party container is launched with the new LoadConfig, passing getActivity() as
        // the context.
        getActivity().finish();
        try {
            Thread.sleep(1000);
            LoadConfig lc = new LoadConfig(funUrl);
            ThirdApplicationContainerActivity.load(getActivity(), lc);
        } catch (InterruptedException ignored) {
        }
    }

    @SyHandler("notifyRemindReadArticleId")
    public void notifyRemindReadArticleId(String id) {
        SyGlobalUtils.event().notifyRemindReadArticleId(id);
    }

    /**
     * 外网IP
     */
    @SyHandler("getOutNetIp")
    public String getOutNetIp(){
        // This getter and the ones around it return values from the shared utility object straight
        // to the page as the handler result.
        return SyGlobalUtils.syUtil().outerNetIp();
    }

    /**
     * OAID
     */
    @SyHandler("syGetOaid")
    public String getOaid(){
        return SyGlobalUtils.syUtil().oaid();
    }

    /**
     * 本地存取UUID
     */
    @SyHandler("syGetLocalUuid")
    public String getUuid(){
        return SyGlobalUtils.syUtil().localUUID();
    }

    @SyHandler("syGetAppKey")
    public String getAppKeyString(){
        return SyGlobalUtils.syUtil().appKey();
    }

    /**
     * 加载H5前的操作
     */
    protected abstract void loadBefore(SDKWebView webView, CallApi callApi);

    /**
     * 加载URL
     * @return Url
     */
    protected abstract String webUrl();

    /**
     * APK 端实现供 WEB 端调用的要求
     */
    public interface CallApi{

        /**
         * 发送角色信息给游戏
         */
        @SyCallHandler("transferRoleInfo")
        void sendRoleMessage(SyWebRoleEntity entity);

        /**
         * 传递优惠券信息给 游戏端主动使用
         */
        @SyCallHandler("transferVoucherData")
        void transferVoucherData(String data);

        /**
         * 关闭支付界面
         */
        @SyCallHandler("closeOrderFrame")
        void closeOrderFrame(String data);

        /**
         * 支付宝支付后回到游戏
         */
        @SyCallHandler("backGameFromliPa")
        void backGameFromAliPay();

    }

    /**
     * Proxy whose methods send the named lifecycle events to the page. This class calls only
     * onStart, onResume, onPause and onStop.
     */
    public interface WebFragmentLifeCycleApi{

        /**
         * Fragment OnCreate
         */
        @SyCallHandler("WebFragmentOnCreate")
        void onCreate();

        /**
         * Fragment onCreateView
         */
        @SyCallHandler("WebFragmentOnCreateView")
        void onCreateView();

        /**
         * Fragment onStart
         */
        @SyCallHandler("WebFragmentOnStart")
        void onStart();

        /**
         * Fragment onResume
         */
        @SyCallHandler("WebFragmentOnResume")
        void onResume();

        /**
         * Fragment  onPause
         */
        @SyCallHandler("WebFragmentOnPause")
        void onPause();

        /**
         * Fragment onStop
         */
        @SyCallHandler("WebFragmentOnStop")
        void onStop();



    }
    @SyRegisterException
    public void syHandlerThrow(Throwable t){
        t.printStackTrace();
    }


}
