/*
 * Launch screen that runs the consent check before opening the app's main screen. On agree, it
 * reads the main activity class name from metadata, loads that class by reflection, starts it and
 * finishes. When no name is found, the class does not load, or the user refuses, it shows a toast
 * in the not-found cases and ends the process.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * 用户协议开屏页，集成此页面将免去单独添加用户协议页面的步骤
 */
public class UserProtocolSplashActivity extends Activity {

    public static final String TAG = "sy-protocol-splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the user already agreed, agree runs synchronously during onCreate.
        UserProtocolActivity.toSkip(this, new OnUserProtocolResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void agree() {
                try {
                    String mainActivityName = GuidanceFragment.getMetaData(UserProtocolSplashActivity.this, "MAIN_ACTIVITY_NAME", "MainActivity");
                    Log.d(TAG, "mainActivityName: " + mainActivityName);
                    // Guards against getMetaData returning null.
                    if (mainActivityName != null) {
                        // Class.forName needs a fully qualified name; a bare simple name throws
                        // ClassNotFoundException and falls into the catch block.
                        Class mainActivityClass = Class.forName(mainActivityName);
                        UserProtocolSplashActivity.this.startActivity(new Intent(UserProtocolSplashActivity.this, mainActivityClass));
                        UserProtocolSplashActivity.this.finish();
                    } else {
                        Toast.makeText(UserProtocolSplashActivity.this, "未找到主页面", Toast.LENGTH_SHORT).show();
                        UserProtocolSplashActivity.this.exit();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    Toast.makeText(UserProtocolSplashActivity.this, "未找到主页面", Toast.LENGTH_SHORT).show();
                    UserProtocolSplashActivity.this.exit();
                }

            }

            @Override
            public void unAgree() {
                UserProtocolSplashActivity.this.exit();
            }
        });
    }

    /**
     * System.exit(0) ends the whole process, not just this activity.
     */
    private void exit() {
        finish();
        System.exit(0);
    }
}
