/*
 * Opens a fragment inside an activity window sized by LoadConfig. start packs the config, the
 * fragment class name and an argument bundle into the intent. onCreate reads them back, resizes
 * the window and adds the fragment to the content view once.
 */
package com.torritor.sy.sdk.core.web.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;

import java.io.Serializable;

/**
 * 页面容器：按 LoadConfig 的大小显示一个 Web 界面（默认 ThirdWebFragment）
 */
public class ThirdApplicationContainerActivity extends AppCompatActivity {
    public static final String EXTRA_CONFIG = "sy_load_config";
    public static final String EXTRA_FRAGMENT = "sy_fragment";
    public static final String EXTRA_ARGS = "sy_fragment_args";

    public static void load(Context context, LoadConfig config) {
        // The URL itself becomes the fragment argument, wrapped by ActUtil.toBundle.
        start(context, config, ThirdWebFragment.class, config.getUrl());
    }

    /**
     * 在容器中打开 fragment，参数 arg 放在 ActUtil 的序列化键下；context 为空（界面已关闭）时用 Application
     */
    public static void start(Context context, LoadConfig config, Class<? extends Fragment> fragment, Serializable arg) {
        if (context == null) context = SyGlobalUtils.syUtil().application();
        Intent intent = new Intent(context, ThirdApplicationContainerActivity.class)
                .putExtra(EXTRA_CONFIG, config)
                .putExtra(EXTRA_FRAGMENT, fragment.getName())
                .putExtra(EXTRA_ARGS, ActUtil.toBundle(arg));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, such as the Application used above.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadConfig config = (LoadConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        LoadConfig.SizeType size = config.getSizeType();
        // Scales the screen size; for example, MEDIUM_SMALL on a 1080x1920 screen gives a 756x1536
        // window, while FULL leaves the layout alone.
        if (size != LoadConfig.SizeType.FULL) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            getWindow().setLayout((int) (dm.widthPixels * size.widthScale), (int) (dm.heightPixels * size.heightScale));
        }
        // After recreation the FragmentManager restores the earlier fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also forwarded to SyGlobalUtils.event() together with this activity.
        SyGlobalUtils.event().onActivityResult(this, requestCode, resultCode, data);
    }
}
