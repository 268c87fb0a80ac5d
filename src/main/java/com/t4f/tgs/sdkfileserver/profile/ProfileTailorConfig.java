package com.t4f.tgs.sdkfileserver.profile;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * The "tailor" object of the FetchProfile JSON: crop frame type, output width, quality and format.
 * Passed to ClipImageActivity as a Serializable extra.
 */
public class ProfileTailorConfig implements Serializable {

    private String type;
    private int width;
    private int quality;
    private Bitmap.CompressFormat compressFormat;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }
}
