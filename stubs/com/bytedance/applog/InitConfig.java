// Stand-in for ByteDance's AppLog SDK (not served by any registry): the AppLog start settings.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    /**
     * AppLog reads only appId and channel; the other settings, used by the real SDK, do nothing.
     */
    int uriConfig;
    boolean enablePlay;
    boolean imeiEnable;
    boolean macEnable;
    boolean autoTrackEnabled;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setMacEnable(boolean macEnable) {
        this.macEnable = macEnable;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }
}
