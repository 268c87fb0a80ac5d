/*
 * Shows the tip that appears after the privacy terms are refused. It picks a layout from the
 * GAME_NAME_UI meta-data and sends its agree and refuse buttons to the host activity's
 * OnActivityEventCallback.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yw.lib.view.propocol.R;

/**
 * 拒绝隐私协议后的提示，可再次同意或退出
 */
public class GuidanceDisagreeTipFragment extends Fragment {
    private OnActivityEventCallback activityEventCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is kept only when the host implements the interface; otherwise the field
        // stays null.
        if (activity instanceof OnActivityEventCallback) {
            activityEventCallback = (OnActivityEventCallback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty or unmatched value falls through to the default layout at the end.
        String gameNameUi = GuidanceFragment.getMetaData(getActivity(), "GAME_NAME_UI", "");
        if (GameUi.ysmdsl.name().equals(gameNameUi)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_ysmdsl, container, false);
        }
        if (GameUi.dhcl.name().equals(gameNameUi)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhcl, container, false);
        }
        if (GameUi.dhmx.name().equals(gameNameUi)) {
            return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip_dhmx, container, false);
        }
        return inflater.inflate(R.layout.wx_lib_view_guidance_disagree_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every layout variant must provide btn_agree and btn_refuse, because findViewById here
        // expects them in whichever layout was inflated.
        view.findViewById(R.id.btn_agree).setOnClickListener(v -> activityEventCallback.agreeProtocol());
        view.findViewById(R.id.btn_refuse).setOnClickListener(v -> activityEventCallback.disagreeProtocol());
    }
}
