/*
 * Privacy consent screen shown as a platform Fragment. onCreateView picks a layout from the
 * GAME_NAME_UI manifest meta-data, and onViewCreated builds the consent text with two clickable
 * titles that open the privacy and service agreements in ProtocolWebActivity, using URLs from the
 * arguments or built-in defaults. Refuse and agree are passed to the host activity through
 * OnActivityEventCallback, which is taken from the host in onAttach. getMetaData reads values from
 * the app's own manifest.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yw.lib.view.propocol.R;

/**
 * 用户隐私弹窗，显示隐私协议和用户协议内容
 */
public class GuidanceFragment extends Fragment {
    /**
     * Set from the host in onAttach; both button handlers call it.
     */
    private OnActivityEventCallback activityEventCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnActivityEventCallback) {
            activityEventCallback = (OnActivityEventCallback) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The null check keeps an earlier assignment when both onAttach overloads run for the same
        // attach.
        if (activity instanceof OnActivityEventCallback && activityEventCallback == null) {
            activityEventCallback = (OnActivityEventCallback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取游戏类型
        String gameNameUi = getMetaData(getActivity(), "GAME_NAME_UI", "");
        // Values are matched against GameUi constant names; an empty, unknown or null value falls
        // through to the default layout.
        if (GameUi.ysmdsl.name().equals(gameNameUi)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_ysmdsl, container, false);
        }
        if (GameUi.dhcl.name().equals(gameNameUi)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_dhcl, container, false);
        }
        if (GameUi.dhmx.name().equals(gameNameUi)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_dhmx, container, false);
        }

        return inflater.inflate(R.layout.wx_lib_view_guidance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments are replaced by an empty bundle, so both URLs fall back to their
        // defaults.
        if (bundle == null) {
            bundle = new Bundle();
        }
        String userUrl = bundle.getString("User_url_tag",
                "https://sdk-static.example/Lianyun/SdkImg/yinsi/fuwu-mh.html");
        String privateUrl = bundle.getString("PRIVATE_URL_TAG",
                "https://sdk-api.example/game/info/private");
        String protocolMsg = getString(R.string.wx_person_provider_guidance_protocol_msg);
        Log.w("sy-GuidanceFragment", "privateUrl:\n " + privateUrl);
        Button btnRefuse = view.findViewById(R.id.btn_refuse);
        Button btnAgree = view.findViewById(R.id.btn_agree);
        LinearLayout ll_guidance = view.findViewById(R.id.ll_guidance);
        ScrollView sl_guidance_content = view.findViewById(R.id.sl_guidance_content);

        String gameNameUi = getMetaData(getActivity(), "GAME_NAME_UI", "");

        // This game gets extra styling on top of the default layout it inflated; setPadding takes
        // pixels.
        if ("tgfml2".equals(gameNameUi)) {
            TextView tx_title = view.findViewById(R.id.tx_title);
            tx_title.setPadding(20, 80, 0, 30);
            tx_title.setTextColor(getResources().getColor(R.color.default_background_color));
            ll_guidance.setBackgroundResource(R.drawable.sy_tg2_bg);
            sl_guidance_content.setBackgroundResource(R.drawable.sy_tg2_bg2);
            btnRefuse.setBackgroundResource(R.drawable.sy_switch_cancel_btn);
            btnAgree.setBackgroundResource(R.drawable.sy_tg2_switch_switch_btn);
        }

        SpannableStringBuilder spanSource = new SpannableStringBuilder(protocolMsg);
        //设置单击事件
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolWebActivity.skip(getActivity(), privateUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Gives the link text the primary colour instead of the default link colour.
                ds.setColor(getActivity().getResources().getColor(R.color.wx_default_primary_color));
            }
        };
        // The +10 is the character count of 《用户隐私保护协议》, brackets included, so the span covers the
        // whole title.
        spanSource.setSpan(privacySpan, protocolMsg.indexOf("《用户隐私保护协议》"), protocolMsg.indexOf("《用户隐私保护协议》") + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置单击事件
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolWebActivity.skip(getActivity(), userUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getActivity().getResources().getColor(R.color.wx_default_primary_color));
            }
        };
        // The +8 is the character count of 《用户服务协议》, brackets included.
        spanSource.setSpan(serviceSpan, protocolMsg.indexOf("《用户服务协议》"), protocolMsg.indexOf("《用户服务协议》") + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvContent = view.findViewById(R.id.tv_content);
        tvContent.setText(spanSource);
        // Without LinkMovementMethod the ClickableSpan onClick handlers would not receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        btnRefuse.setOnClickListener(v -> {
            // Refusing hands control to the host's replaceToTip; agreeing calls agreeProtocol; the
            // host decides what follows.
            activityEventCallback.replaceToTip();
        });

        btnAgree.setOnClickListener(v -> activityEventCallback.agreeProtocol());
    }

    /**
     * 读取 meta-data 配置，值以 id= 开头时去掉该前缀。
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        // Reads from this app's own package; for example "id=abc " becomes "abc". With no
        // meta-data bundle it returns defaultValue, and with the bundle present but the key
        // missing it returns null.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) return defaultValue;
            Object o = metaData.get(key);
            if (o == null)
                return null;
            // The value is read as an Object, so a number in the manifest is turned into text by
            // String.valueOf.
            String rs = String.valueOf(o);
            if (rs.startsWith("id=")) rs = rs.substring(3).trim();
            return rs.trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
