/*
 * DialogFragment asking the user to install a game box. createAndShow puts the box name into the
 * fragment arguments, keeps the install callback in a field, and shows the dialog under TAG.
 * onCreateDialog reads the name back to build the title and message.
 */
package com.torritor.sy.sdk.core.fun.box.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * 提示安装游戏盒子
 */
public class BoxInstallDialog extends DialogFragment {
    public static final String TAG = "sy-box-install";
    private static final String KEY_NAME = "box_name";
    private View.OnClickListener onInstall;

    public static BoxInstallDialog createAndShow(FragmentManager manager, String boxName, View.OnClickListener onInstall) {
        BoxInstallDialog dialog = new BoxInstallDialog();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, boxName);
        // The name goes into arguments so onCreateDialog can read it even when the framework
        // recreates the fragment.
        dialog.setArguments(args);
        dialog.onInstall = onInstall;
        dialog.show(manager, TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = getArguments().getString(KEY_NAME);
        return new AlertDialog.Builder(getActivity())
                .setTitle("安装" + name)
                .setMessage(String.format("该功能需要安装「%s」，是否前往安装？", name))
                .setPositiveButton("去安装", (d, which) -> {
                    // The null check covers a missing listener; the listener is called with a null
                    // View because no view is involved.
                    if (onInstall != null) onInstall.onClick(null);
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
