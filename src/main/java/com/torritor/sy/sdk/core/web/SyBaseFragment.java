/*
 * Helpers that act on the host FragmentActivity and do nothing while the fragment is detached and
 * getActivity returns null. Fragments are stacked on android.R.id.content with
 * commitAllowingStateLoss, so these calls do not throw after the activity state is saved, though
 * such a transaction may be lost.
 */
package com.torritor.sy.sdk.core.web;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.torritor.sy.sdk.core.utils.activity.ActUtil;

import java.io.Serializable;

/**
 * SDK 界面 Fragment 的基类：关闭界面、叠加/移除其它 Fragment、设置界面结果
 */
public class SyBaseFragment extends Fragment {

    /**
     * 接收 Fragment 结果的界面
     */
    public interface OnResultListener {
        void onFragmentResult(int resultCode, Intent data);
    }

    /**
     * 关闭所在界面
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) activity.finish();
    }

    /**
     * 把 Fragment 叠加在界面内容之上
     */
    public void add(Fragment fragment) {
        FragmentActivity activity = getActivity();
        // A fragment that already has a FragmentManager is already added, so a second add is
        // skipped.
        if (activity == null || fragment == null || fragment.getFragmentManager() != null) return;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
    }

    public void remove(Fragment fragment) {
        FragmentManager manager = fragment == null ? null : fragment.getFragmentManager();
        if (manager != null) manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    /**
     * 设置界面结果（数据放在 ActUtil 的序列化键下），所在界面实现 OnResultListener 时同时交给它
     */
    public void setResult(int resultCode, Serializable data) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // The data travels in the Intent extras packed by ActUtil, so a receiver reads it back
        // with ActUtil.getSerializable, as LoginRegisterActivity does.
        Intent intent = new Intent().putExtras(ActUtil.toBundle(data));
        activity.setResult(resultCode, intent);
        if (activity instanceof OnResultListener) ((OnResultListener) activity).onFragmentResult(resultCode, intent);
    }
}
