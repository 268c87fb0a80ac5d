/*
 * Hosts the login fragment and turns its outcome into one LoginCallback call. login checks the
 * network first and reports NOT_NETWORK without opening the screen; otherwise it starts this
 * activity with a LoginActivityBean carrying the silent flag. The fragment reports through
 * onFragmentResult, which stores the code and bean. finish then maps them to SUCCESS, FAILURE or
 * CANCEL, and gives CANCEL when no result came. The callback is static, so it must be set before
 * login and is shared by every instance.
 */
package com.torritor.sy.sdk.core.web.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.auth.AuthInfo;
import com.torritor.sy.sdk.core.fun.auth.LoginActivityBean;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.auth.Result;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SyBaseFragment;

/**
 * 登录/注册界面：承载 LoginFragment，关闭时把结果交给游戏的 LoginCallback
 */
public class LoginRegisterActivity extends AppCompatActivity implements SyBaseFragment.OnResultListener {
    public static final String TAG = "sy-login";

    public static final int LOGIN_SUCCESS = 1;
    public static final int LOGIN_FAILURE = 2;
    public static final int LOGIN_CANCEL = 3;

    /**
     * Static, so the last setLoginCallback applies to every login screen.
     */
    private static LoginCallback loginCallback;

    private int resultCode = LOGIN_CANCEL;
    private LoginActivityBean resultBean;
    /**
     * Guards against finish running twice, so the game hears one result per screen.
     */
    private boolean delivered;

    public static void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    /**
     * 打开登录界面（silent 为静默登录）；没有网络时直接回调 NOT_NETWORK
     */
    public static void login(Activity activity, boolean silent) {
        SyGlobalUtils.syUtil().system().checkNetWork(isNetwork -> {
            if (!isNetwork) {
                callback(Result.NOT_NETWORK, null, "网络异常，请检查网络");
                return;
            }
            Intent intent = new Intent(activity, LoginRegisterActivity.class);
            intent.putExtras(ActUtil.toBundle(new LoginActivityBean().setSilentLogin(silent)));
            activity.startActivity(intent);
        });
    }

    private static void callback(Result result, AuthInfo authInfo, String message) {
        Log.d(TAG, "login result: " + result + " " + message);
        if (loginCallback != null) loginCallback.result(result, authInfo, message, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the existing
        // LoginFragment, and adding another would stack a second one.
        if (savedInstanceState == null) {
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the SDK event hub as well as to the fragments reached through super.
        SyGlobalUtils.event().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onFragmentResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultBean = ActUtil.getSerializable(LoginActivityBean.class, data.getExtras());
    }

    /**
     * 界面关闭时回调一次：没有结果（返回键）为取消
     */
    @Override
    public void finish() {
        super.finish();
        if (delivered) return;
        delivered = true;
        String message = resultBean == null ? null : resultBean.getMessage();
        // Success needs the code and a bean with user info; LOGIN_SUCCESS without user info falls
        // through to CANCEL.
        if (resultCode == LOGIN_SUCCESS && resultBean != null && resultBean.getSyUserInfo() != null) {
            callback(Result.SUCCESS, new AuthInfo(resultBean.getSyUserInfo().getAuthorizeCode()), message);
        } else if (resultCode == LOGIN_FAILURE) {
            callback(Result.FAILURE, null, message);
        } else {
            callback(Result.CANCEL, null, message);
        }
    }
}
