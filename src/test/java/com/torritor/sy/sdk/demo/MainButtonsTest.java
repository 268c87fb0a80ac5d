package com.torritor.sy.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.demo.lib.MainActivity;

import org.junit.Test;

import java.time.Duration;

/** MainActivity's buttons, one test a job. */
public class MainButtonsTest extends DemoTestBase {

    private String field(int id) {
        return ((TextInputLayout) main.findViewById(id)).getEditText().getText().toString();
    }

    /** M1: init with splash, the initActivity lifecycle methods run, SDK info logged, random role id. */
    @Test
    public void m1InitShowsSplashRunsLifecycleAndLogsSdkInfo() {
        main();
        assertNotNull(main.getWindow().getDecorView().findViewById(R.id.sy_splash_view));
        String info = log(MainActivity.TAG, "SdkInfo");
        assertTrue(info, info.contains("version='4.5.8'") && info.contains("appKey='demoappkey1001'")
                && info.contains("channel='5'") && info.contains("environment='本地服务'"));
        assertNotNull(log("sy-sys", "关闭网络检查"));
        long roleId = Long.parseLong(field(R.id.edit_role_id));
        assertTrue(roleId >= 1000 && roleId <= 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNull(main.getWindow().getDecorView().findViewById(R.id.sy_splash_view));
    }
}
