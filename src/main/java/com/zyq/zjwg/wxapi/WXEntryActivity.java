/*
 * Receives WeChat SDK callback intents, lets the SDK route them to onReq or onResp, and hands
 * login responses to the shared login manager before closing.
 */
package com.zyq.zjwg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torritor.sy.sdk.plugin.login.wechat.WeChatLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WeChatLoginManager weChatLoginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before handleIntent, because onResp, reached through that call, reads this field.
        weChatLoginManager=WeChatLoginManager.getInstance(this);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
                true);
        // A false result means the SDK could not handle the intent, so the activity closes at
        // once.
        if (!api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent below would return the intent that first started the activity.
        setIntent(intent);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
                true);
        if (!api.handleIntent(getIntent(), this)) finish();

    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        weChatLoginManager.handleLoginResult(resp);
        finish();
    }
}
