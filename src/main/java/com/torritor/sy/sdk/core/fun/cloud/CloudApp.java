/*
 * Wraps CloudPhoneService for three actions: a single-choice dialog to pick which listed app runs,
 * a dialog showing the service's ping in milliseconds, and starting a device for the chosen app.
 * The choice is kept in selectedApp, which the picker dialog and startDevice share.
 */
package com.torritor.sy.sdk.core.fun.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.torritor.stub.cloud.CloudPhoneService;

import java.util.List;
import java.util.Locale;

/**
 * 云应用：选择在云手机上运行的应用、显示延迟、启动云手机
 */
public class CloudApp {
    /**
     * Null until the user picks an item; startDevice then falls back to the host package.
     */
    private volatile String selectedApp;

    public AlertDialog showSelectApplicationView(Activity activity) {
        CloudPhoneService.install(activity.getPackageName());
        List<String> apps = CloudPhoneService.apps();
        String[] items = apps.toArray(new String[0]);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("选择云应用")
                .setSingleChoiceItems(items, apps.indexOf(selectedApp), (d, which) -> {
                    selectedApp = items[which];
                    d.dismiss();
                }).create();
        dialog.show();
        return dialog;
    }

    public AlertDialog showDelayTimePopup(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("云手机延迟")
                .setMessage(String.format(Locale.CHINA, "当前延迟：%dms", CloudPhoneService.ping()))
                .setPositiveButton("关闭", null).create();
        dialog.show();
        return dialog;
    }

    public void startDevice(Activity activity) {
        // Without a selection, the host app's own package is started.
        String app = selectedApp == null ? activity.getPackageName() : selectedApp;
        CloudPhoneService.install(activity.getPackageName());
        try {
            CloudPhoneService.Device device = CloudPhoneService.start(app);
            Toast.makeText(activity, String.format("云手机已启动(%s)：%s", device.id, app), Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(activity, "云手机启动失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
