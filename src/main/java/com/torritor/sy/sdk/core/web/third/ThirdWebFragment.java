/*
 * Hosts a web page for the SDK whose URL comes from the fragment arguments, and bridges it to SDK
 * state. Before the page loads, loadBefore installs a custom web view client, creates the pay
 * interface, pushes the voucher content and any current role data to the page, then registers the
 * web view for the cloud app. Each resume schedules an order-state check through that pay
 * interface. Three JS bridge handlers receive calls from the page: save an image, report shown
 * flash ids, and hide the red dot, which does nothing.
 */
package com.torritor.sy.sdk.core.web.third;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.PayFragment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ThirdWebFragment extends WebFragment {
    /**
     * Set in loadBefore from the web view and used by onResume to ask the page to check order
     * state.
     */
    private PayFragment.PayCallApi payCallApi;

    @Override
    protected String webUrl() {
        // The URL is stored in the arguments as a serialized String rather than under a named key.
        return ActUtil.getSerializable(String.class, getArguments());
    }

    @Override
    protected void loadBefore(SDKWebView webView, CallApi webCallApi) {
        webView.setWebViewClient(new SyThirdWebViewClient(webView, webCallApi));
        payCallApi = webView.create(PayFragment.PayCallApi.class);
        // Voucher content is sent on every load, even when no role message exists.
        webCallApi.transferVoucherData(SyGlobalUtils.event().getVoucherContent());
        RoleMessage roleMessage = SyGlobalUtils.event().getRoleMessage();
        if (roleMessage != null) {
            SyWebRoleEntity entity = new SyWebRoleEntity();
            Date time = roleMessage.getServerCreatedTime();
            // Stays empty when the role has no creation time or formatting throws, so the page
            // always gets a string.
            String serverCreatedAt = "";
            if (time != null) {
                try {
                    serverCreatedAt = Utils.date(time).format();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The global flash id list is made into one string by ListUtil, then split on
                // commas; an empty result still gives a one-element list holding "", because
                // "".split(",") returns [""].
                List<String> showFlashIdsResult = Arrays.asList(
                    ListUtil.toString(SyGlobalUtils.event().getShowFlashIds(), "").split(","));
                Log.e(TAG, "showFlashIdsResult: " + showFlashIdsResult);
                // Level is sent as text, so 30 becomes "30".
                SyWebRoleEntity roleEntity = entity.setRoleId(roleMessage.getRoleId())
                    .setLevel(String.valueOf(roleMessage.getLevel()))
                    .setShowFlashId(showFlashIdsResult)
                    .setUserId(roleMessage.getUserId()).setRoleName(roleMessage.getRoleName())
                    .setGuild(roleMessage.getGuild()).setServerId(roleMessage.getServerId())
                    .setServerName(roleMessage.getServerName())
                    .setBattlePower(roleMessage.getBattlePower())
                    .setTotalRecharge(roleMessage.getTotalRecharge())
                    .setTurnLevel(roleMessage.getTurnLevel())
                    .setServerCreatedAt(serverCreatedAt)
                    .setVipLevel(roleMessage.getVipLevel());
                Log.i(TAG, "transferRoleInfo: " + GsonUtils.toJson(roleEntity));
                // Any exception while building or sending is caught here, so the cloud app
                // registration below still runs.
                webCallApi.sendRoleMessage(roleEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a role message exists.
        SyGlobalUtils.event().cloudAppRegisterWeb(webView, requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on the UI handler 2000 ms after every resume, so returning from a payment screen
        // triggers a fresh order check.
        SyHandler.getUi().postDelayed(() -> payCallApi.checkOrderState(),2000);
    }

    /**
     * 保存图片
     */
    @com.torritor.lib.jsbridge.SyHandler("registSaveImgFunction")
    public void savePictureToLocation(String data) {
        // The page's data string is passed unchanged to the photo download helper.
        SyGlobalUtils.syUtil().activity().downloadForPhoto(data);
    }

    /**
     * 前端回传已展示的 flash id
     */
    @com.torritor.lib.jsbridge.SyHandler("setActionFloatParams")
    public void setActionFloatParams(String data) {
        Log.w(TAG, "前端调用 setActionFloatParams: " + data);
        // Stores the raw string from the page in global event state without parsing it.
        SyGlobalUtils.event().setAlreadyShowFlashId(data);
    }

    /**
     * 前端隐藏红点的回调，此处不做处理
     */
    @com.torritor.lib.jsbridge.SyHandler("registHiddenRedDotFunction")
    public void hiddenRedDot() {

    }

}
