/*
 * Demo screen with three buttons, each forwarding one cloud app action to SyGlobalUtils.event()
 * with this activity as context: show the app selection view, show the delay popup, or start the
 * device.
 */
package com.torritor.sy.sdk.demo.lib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torritor.sy.sdk.core.SyGlobalUtils;

public class CloudAppDemoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sy_demo_clould_app_activity);

        findViewById(R.id.sy_cloud_app_btn_select_view).setOnClickListener(v -> {
            SyGlobalUtils.event().cloudAppShowSelectApplicationView(this);
        });

        findViewById(R.id.sy_cloud_app_btn_show_delay_popup).setOnClickListener(v -> {
            SyGlobalUtils.event().cloudAppShowDelayTimePopup(this);
        });

        findViewById(R.id.sy_cloud_app_btn_start_device).setOnClickListener(v -> {
            SyGlobalUtils.event().cloudAppStartDevice(this);
        });
    }
}
