/*
 * Reads a raw channel parameter from a channel SDK and turns it into a '#'-joined channel string
 * returned by channel(). Subclasses supply the raw value and a tag to look for. setUtilFactory
 * must be called first, because the context comes from utilFactory. Any failure, including a
 * missing utilFactory, yields the text "null" and an error event instead of an exception.
 */
package com.torritor.sy.sdk.core.plugin.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.ChannelIntercept;

/**
 * 获取渠道参数SDK工厂
 */
public abstract class ChannelMsgFactory implements ChannelIntercept {
    protected UtilFactory utilFactory;

    @Override
    public void setUtilFactory(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

   public Context getContext(){
        return utilFactory.application();
   }


    @Override
    public String channel() {
        return getChannelMsg(channelTag());
    }

    protected abstract String channelTag();

    /**
     * 具体渠道SDK实现该方法即可
     */
    protected abstract String getChannelSdkParam(Context context);


    private String getChannelMsg(String channelTag){
        String channelMsg = null;
        try {
            channelMsg = getChannelSdkParam(getContext());
            Log.e("ZZZ", "===> " + channelMsg);
            if (!TextUtils.isEmpty(channelMsg) && channelMsg.contains("_")) {
                String[] strings = channelMsg.split("_");
                // String.split drops trailing empty parts, so "ab1_" gives a single part and
                // becomes "null", as does "a_b_c" with three parts.
                if (2 == strings.length) {
                    // With tag "ab", "ab1_x2" gives "ab1#x2" while "x2_ab1" gives "ab1#null#x2".
                    // "_ab1" splits into an empty first part and gives "ab1#null#".
                    if(!TextUtils.isEmpty(strings[0]) && strings[0].contains(channelTag)){ //如果第一个字段包含了渠道标记
                        channelMsg = strings[0] + "#" + strings[1];
                    }else{
                        //否则交换两段顺序，中间补 null
                        channelMsg = strings[1] + "#" + "null" + "#" + strings[0];
                    }
                } else {
                    channelMsg = "null";
                }
            }else{
                channelMsg = "null";
            }
        } catch (Exception e) {
            e.printStackTrace();
            channelMsg = "null";
            //落地信息
            SyGlobalUtils.event().throwErr("获取渠道参数异常", e);
        }
        return channelMsg;
    }
}
