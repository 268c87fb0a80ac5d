/*
 * Decodes an image file, shrinks it to at most maxWidth pixels wide with the height scaled in
 * proportion, and encodes it to a new file. Builder writes its settings directly into one helper
 * instance, so compressToFile uses whatever was set before it runs. The output directory defaults
 * to the app's internal cache.
 */
package com.t4f.tgs.sdkfileserver.profile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down to a maximum width (keeping its aspect ratio) and writes it with the given
 * format and quality as fileName (plus .jpg / .png) in the destination directory.
 */
public class CompressHelper {

    private int quality;
    private int maxWidth;
    private String fileName;
    private String destinationDirectoryPath;
    private Bitmap.CompressFormat compressFormat;

    private CompressHelper(Context context) {
        destinationDirectoryPath = context.getCacheDir().getAbsolutePath();
    }

    public File compressToFile(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("cannot decode " + file.getAbsolutePath());
        }
        if (bitmap.getWidth() > maxWidth) {
            // Multiplying before dividing keeps integer precision: a 2000x1500 picture with
            // maxWidth 800 gets height 1500*800/2000 = 600. The max(1, ...) stops a very wide
            // picture from rounding to zero height.
            int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        }
        File dir = new File(destinationDirectoryPath);
        dir.mkdirs();
        // Only PNG gets .png; every other format is written with .jpg, and an existing file of
        // that name is overwritten.
        String ext = compressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
        File out = new File(dir, fileName + ext);
        try (FileOutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(compressFormat, quality, os)) {
                throw new IOException("compress failed: " + out.getAbsolutePath());
            }
        }
        return out;
    }

    public static class Builder {
        private final CompressHelper helper;

        public Builder(Context context) {
            helper = new CompressHelper(context);
        }

        public Builder setQuality(int quality) {
            helper.quality = quality;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            helper.maxWidth = maxWidth;
            return this;
        }

        public Builder setFileName(String fileName) {
            helper.fileName = fileName;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            helper.destinationDirectoryPath = path;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            helper.compressFormat = format;
            return this;
        }

        /**
         * Returns the same instance the setters wrote to, so later setter calls on this builder
         * still change it.
         */
        public CompressHelper build() {
            return helper;
        }
    }
}
