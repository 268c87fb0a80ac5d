/*
 * Carries the page URL and window size for the container activity. It is Serializable so it can
 * travel as an intent extra, and setSizeType returns this so calls can be chained.
 */
package com.torritor.sy.sdk.core.web.third;

import java.io.Serializable;

/**
 * ThirdApplicationContainerActivity 的加载配置：页面地址与窗口大小
 */
public class LoadConfig implements Serializable {

    /**
     * 窗口大小：占屏幕宽、高的比例
     */
    public enum SizeType {
        /**
         * FULL keeps the window's default layout; only the other sizes are scaled by these
         * factors.
         */
        FULL(1f, 1f),
        MEDIUM_SMALL(0.7f, 0.8f);

        final float widthScale;
        final float heightScale;

        SizeType(float widthScale, float heightScale) {
            this.widthScale = widthScale;
            this.heightScale = heightScale;
        }
    }

    private final String url;
    /**
     * Defaults to FULL when setSizeType is never called.
     */
    private SizeType sizeType = SizeType.FULL;

    public LoadConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public SizeType getSizeType() {
        return sizeType;
    }

    public LoadConfig setSizeType(SizeType sizeType) {
        this.sizeType = sizeType;
        return this;
    }
}
