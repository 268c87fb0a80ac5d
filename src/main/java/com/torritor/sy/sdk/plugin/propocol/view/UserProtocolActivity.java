/*
 * Shows a consent dialog for the user agreement and privacy policy, sized to part of the screen,
 * and saves the user's choice as a boolean in SharedPreferences. Callers go through toSkip. If the
 * saved flag is already true, the listener's agree runs at once and no screen opens. Otherwise the
 * listener is kept in a static field and this activity starts, hosting GuidanceFragment with the
 * two URL extras. The OnActivityEventCallback methods then drive the rest: replaceToTip swaps in
 * GuidanceDisagreeTipFragment, while agreeProtocol and disagreeProtocol save the flag, notify and
 * clear the static listener, and finish.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yw.lib.view.propocol.R;

/**
 * 用户协议页面
 *
 * 请不要直接在此页面直接修改UI，
 *
 * 请使用 {@link GuidanceFragment} 和 {@link GuidanceDisagreeTipFragment} 控制此页面显示内容
 */
public class UserProtocolActivity extends Activity implements OnActivityEventCallback {

    /**
     * Bundle keys for the privacy and user agreement URLs; both values are null when the
     * two-argument toSkip is used.
     */
    public static final String PRIVATE_URL_TAG = "PRIVATE_URL_TAG";
    public static final String USER_URL_TAG = "User_url_tag";
    /**
     * Height-to-width ratio of the container: portrait height is width × 0.75, landscape width is
     * height / 0.75.
     */
    public static final double rate = 0.75d;

    /**
     * Share of the screen width (portrait) or screen height (landscape) that the container takes
     * up.
     */
    public static final double PORTRAIT_RATIO = 0.9d;
    public static final double LANDSCAPE_RATIO = 0.85d;

    /**
     * Fragment 标签
     */
    private static final String FRAGMENT_TAG = "result-fragment";

    /**
     * 线上用户服务协议
     */
    public static final String WX_USER_SERVER_PROTOCOL = "https://sdk-static.game-platform.example/Lianyun/SdkImg/yinsi/fuwu-mh.html";

    /**
     * 线上隐私协议
     */
    public static final String WX_USER_PRIVATE_PROTOCOL = "https://sdk-api.game-platform.example/game/info/private";


    /**
     * Preference file name and key for the saved agreement flag; toSkip and agree read it,
     * setAgree writes it.
     */
    public static final String USER_PROTOCOL_SP_NAME = "AgreementResult-key-namne";
    public static final String USER_PROTOCOL_AGREE_KEY = "userAgreementResult";

    /**
     * Set again to this preference file on every toSkip call.
     */
    public static SharedPreferences sp;

    /**
     * Static so the listener given by the calling activity reaches the new activity instance; only
     * one can be pending, so a second toSkip before the first ends replaces it.
     */
    private static OnUserProtocolResponseListener sResultListener;

    /**
     * 跳转并监听协议回调
     */
    public static void toSkip(Activity activity, OnUserProtocolResponseListener resultListener) {
        toSkip(activity, null, null, resultListener);
    }

    /**
     * 跳转并监听协议回调，已同意时直接回调 agree
     */
    public static void toSkip(Activity activity, String userUrl, String pUrl, OnUserProtocolResponseListener resultListener) {
        sp = activity.getSharedPreferences(USER_PROTOCOL_SP_NAME, MODE_PRIVATE);
        // If the user already agreed, agree runs synchronously on the caller's thread, no activity
        // starts, and the listener is never stored.
        if (sp.getBoolean(USER_PROTOCOL_AGREE_KEY, false)) {
            resultListener.agree();
        } else {
            // Stored before startActivity so it is in place when agreeProtocol or disagreeProtocol
            // runs.
            setResultListener(resultListener);
            Intent intent = new Intent(activity, UserProtocolActivity.class);
            Bundle extras = new Bundle();
            extras.putString(USER_URL_TAG, userUrl);
            extras.putString(PRIVATE_URL_TAG, pUrl);
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns false when the flag was never written.
     */
    public static boolean agree(Activity activity) {
        return activity.getSharedPreferences(USER_PROTOCOL_SP_NAME, MODE_PRIVATE).getBoolean(USER_PROTOCOL_AGREE_KEY, false);
    }

    public static void setAgree(Activity activity, boolean agree) {
        // apply writes to disk in the background, but later reads of the same preferences see the
        // new value straight away.
        activity.getSharedPreferences(USER_PROTOCOL_SP_NAME, MODE_PRIVATE).edit()
                .putBoolean(USER_PROTOCOL_AGREE_KEY, agree)
                .apply();
    }

    private GuidanceFragment guidanceFragment;
    private GuidanceDisagreeTipFragment guidanceDisagreeTipFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extras bundle is replaced with an empty one, so the fragment always gets
        // non-null arguments.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }

        setContentView(R.layout.wx_lib_protocol_container);

        // Must run after setContentView because it looks up the container view.
        smallContainer();
        findViewById(android.R.id.content).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.wx_protocol_container_top_view).setBackgroundColor(Color.TRANSPARENT);

        // Only on first creation; after recreation the FragmentManager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            if (guidanceFragment == null) {
                guidanceFragment = new GuidanceFragment();
            }
            guidanceFragment.setArguments(extras);
            getFragmentManager().beginTransaction().add(R.id.wx_protocol_container, guidanceFragment).commit();
        }

    }

    protected void smallContainer() {
        boolean landscape = isLandscape();
        smallContainer(landscape ? LANDSCAPE_RATIO : PORTRAIT_RATIO, rate);
    }

    protected boolean isLandscape() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // A square screen counts as portrait.
        return displayMetrics.widthPixels > displayMetrics.heightPixels;
    }

    /**
     * Example: a 1080-wide portrait screen with scale 0.9 gives width 972 and height 729; a
     * 1080-high landscape screen with scale 0.85 gives height 918 and width 1224.
     */
    protected void smallContainer(double scale, double rate) {
        int width, height;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (!isLandscape()) {
            width = (int) (displayMetrics.widthPixels * scale);
            height = (int) (width * rate);
        } else {
            height = (int) (displayMetrics.heightPixels * scale);
            width = (int) (height / rate);
        }
        // Changes the container's existing layout params in place, so the container must already
        // have a parent to supply them.
        FrameLayout frameLayout = findViewById(R.id.wx_protocol_container);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        frameLayout.setLayoutParams(layoutParams);
    }

    /**
     * 默认协议页面，通过资源名查找布局和控件
     */
    @Deprecated
    private void defaultOnCreate(Bundle savedInstanceState) {
        // Finds the layout and views by resource name at runtime and reports only through
        // setResult; it neither saves the flag nor calls the listener.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // getString returns the fallback when the key is missing or holds null, which is what the
        // two-argument toSkip passes.
        String userUrl = extras.getString(USER_URL_TAG, "https://static.protocol-host.example/Lianyun/yonghu.html");
        String privateUrl = extras.getString(PRIVATE_URL_TAG, "https://static.protocol-host.example/Lianyun/yinsi-dwry.html");
        setContentView(getResources().getIdentifier("iyw_lib_view_user_protocol", "layout", getPackageName()));
        String text = "感谢使用本游戏，您使用本游戏前应当阅读并同意游戏用户协议和隐私保护指引，如您拒绝，将无法进入游戏。\n 点击查看" +
                "\u300a隐私政策\u300b" + "和" + "\u300a用户协议\u300b";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ClickableSpan privateSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolWebActivity.skip(UserProtocolActivity.this, privateUrl);
            }
        };
        // The span is 6 characters long: the two corner brackets plus the four characters inside
        // them; indexOf matches the first occurrence.
        spannableString.setSpan(privateSpan, text.indexOf("\u300a隐私政策\u300b"), text.indexOf
                ("\u300a隐私政策\u300b") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolWebActivity.skip(UserProtocolActivity.this, userUrl);
            }
        };
        spannableString.setSpan(userSpan, text.indexOf("\u300a用户协议\u300b"), text.indexOf
                ("\u300a用户协议\u300b") + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(getResources().getIdentifier("tx_title", "id", getPackageName())))
                .setText("用户协议和隐私政策说明");
        TextView tv_content = findViewById(getResources().getIdentifier("tv_content", "id", getPackageName()));
        tv_content.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        Button btn_agree = findViewById(getResources().getIdentifier("btn_agree", "id", getPackageName()));
        Button btn_refuse = findViewById(getResources().getIdentifier("btn_refuse", "id", getPackageName()));
        btn_agree.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
        btn_refuse.setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void replaceToTip() {
        if (guidanceDisagreeTipFragment == null) {
            guidanceDisagreeTipFragment = new GuidanceDisagreeTipFragment();
        }
        // replace removes the guidance fragment from the container, and nothing is added to the
        // back stack.
        getFragmentManager().beginTransaction().replace(R.id.wx_protocol_container, guidanceDisagreeTipFragment).commit();
    }

    public static void setResultListener(OnUserProtocolResponseListener resultListener) {
        sResultListener = resultListener;
    }

    @Override
    public void agreeProtocol() {
        // Clearing the listener after the call keeps it from firing twice and stops the static
        // field from holding on to the caller.
        setResult(Activity.RESULT_OK);
        setAgree(this, true);
        if (sResultListener != null) {
            sResultListener.agree();
        }
        setResultListener(null);
        finish();
    }

    @Override
    public void disagreeProtocol() {
        // Saving false means the next toSkip call shows the dialog again.
        setAgree(this, false);
        setResult(Activity.RESULT_CANCELED);
        if (sResultListener != null) {
            sResultListener.unAgree();
        }
        setResultListener(null);
        finish();
    }
}
