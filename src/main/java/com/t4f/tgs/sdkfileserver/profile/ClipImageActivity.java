/*
 * Shows the picture whose Uri arrives as the intent data in one of two crop layouts, chosen by the
 * integer "type" extra, and on confirm turns the crop into a compressed file whose Uri is returned
 * as the activity result. onCreate reads the extras, onResume shows the matching layout and loads
 * the image, and onClick routes to a cancel or to generateUriAndReturn. The crop is first written
 * as a full-quality JPEG in the cache directory, then recompressed by CompressHelper using the
 * ProfileTailorConfig extra or fixed defaults. Failures end the activity with
 * RESULT_ERROR_CROP_PHOTO and a message under EXTRA_ERROR_CROP_PHOTO_KEY.
 */
package com.t4f.tgs.sdkfileserver.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.t4f.tgs.sdkfileserver.profile.utils.CompressHelper;
import com.t4f.tgs.sdkfileserver.profile.utils.FileUtil;
import com.t4f.tgs.sdkfileserver.profile.view.ClipViewLayout;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ClipImageActivity extends Activity implements View.OnClickListener {

    /**
     * Only the layout matching type is made visible, loaded and clipped; the other stays GONE.
     */
    private ClipViewLayout clipViewLayout1, clipViewLayout2;
    private ImageView back;
    private TextView btnCancel, btnOk;
    /**
     * 1 selects clipViewLayout1 and any other value selects clipViewLayout2; onCreate uses 1 when
     * the extra is absent.
     */
    private int type = 0;
    /**
     * Null when the extra is missing or is not a ProfileTailorConfig, in which case
     * generateUriAndReturn falls back to fixed compression settings.
     */
    private ProfileTailorConfig tailorConfig = null;
    private static final String TAG = "ClipImageActivity";

    /**
     * The caller checks this result code and reads the message under this key, which keeps a crop
     * failure apart from RESULT_CANCELED.
     */
    public static final String EXTRA_ERROR_CROP_PHOTO_KEY = "CLIPIMAGEACTIVITY_ERROR";
    public static final int RESULT_ERROR_CROP_PHOTO = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t4f_sdkfileserver_clip_image);
        type = getIntent().getIntExtra("type", 1);
        try {
            // A wrong type in the extra makes the cast throw, and the catch turns that into the
            // null default instead of crashing.
            tailorConfig = (ProfileTailorConfig) getIntent().getSerializableExtra("tailor_config");
        } catch (Exception e) {
            tailorConfig = null;
        }
        initView();
    }

    public void initView() {
        clipViewLayout1 = findViewById(R.id.clipViewLayout1);
        clipViewLayout2 = findViewById(R.id.clipViewLayout2);

        back = findViewById(R.id.iv_back);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.bt_ok);

        back.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The image is set in onResume, so it is loaded again each time the activity comes back to
        // the foreground.
        if (type == 1) {
            /**
             * 设置图片资源
             */
            clipViewLayout1.setVisibility(View.VISIBLE);
            clipViewLayout2.setVisibility(View.GONE);
            clipViewLayout1.setImageSrc(getIntent().getData());
        } else {
            /**
             * 设置图片资源
             */
            clipViewLayout2.setVisibility(View.VISIBLE);
            clipViewLayout1.setVisibility(View.GONE);
            clipViewLayout2.setImageSrc(getIntent().getData());
        }
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            cancelAndBack();
        } else if (id == R.id.btn_cancel) {
            cancelAndBack();
        } else if (id == R.id.bt_ok) {
            generateUriAndReturn();
        }
    }


    /**
     * Shared by the back icon and the cancel button, so both report RESULT_CANCELED.
     */
    private void cancelAndBack() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    private void errorAndBack(String msg) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ERROR_CROP_PHOTO_KEY, msg);
        setResult(ClipImageActivity.RESULT_ERROR_CROP_PHOTO, intent);
        finish();
    }

    /**
     * Order: clip the visible layout, write the bitmap to a temporary cache JPEG, compress that
     * file into the SD card path, return its Uri, then delete the temporary file.
     */
    private void generateUriAndReturn() {
        // 调用返回剪切图
        Bitmap zoomedCropBitmap = null;
        if (type == 1) {
            zoomedCropBitmap = clipViewLayout1.clip();
        } else {
            zoomedCropBitmap = clipViewLayout2.clip();
        }
        // A null clip is reported as an error result, not as a cancel.
        if (zoomedCropBitmap == null) {
            Log.e(TAG, "zoomedCropBitmap == null");
            errorAndBack("zoomedCropBitmap == null");
            return;
        }

        // Both names carry the current time, so successive crops get separate files.
        File srcFile = new File(getCacheDir(), "for_" + System.currentTimeMillis() + ".jpg");
        String cropFileName = "cropped_" + System.currentTimeMillis();
        Uri mSaveUri = Uri.fromFile(srcFile);
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 keeps the intermediate copy as close to the crop as JPEG allows;
                    // the real size and quality reduction happens in CompressHelper.
                    zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } else {
                    errorAndBack("zoom image not read");
                    return;
                }
            } catch (IOException ex) {
                Log.e("android", "Cannot open file: " + mSaveUri, ex);
                errorAndBack("Cannot open file: " + mSaveUri);
                return;
            } finally {
                // Closing in finally releases the stream on success and on an IOException alike.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                File compressedImageFile;
                // The tailor config supplies quality, max width and format; without it the result
                // is a JPEG at quality 80 with max width 196.
                if (tailorConfig != null) {
                    compressedImageFile = new CompressHelper.Builder(this)
                            .setQuality(tailorConfig.getQuality())
                            .setMaxWidth(tailorConfig.getWidth())
                            .setFileName(cropFileName)
                            .setDestinationDirectoryPath(FileUtil.getSDCardPath(this))
                            .setCompressFormat(tailorConfig.getCompressFormat())
                            .build()
                            .compressToFile(srcFile);
                } else {
                    compressedImageFile = new CompressHelper.Builder(this)
                            .setQuality(80)
                            .setMaxWidth(196)
                            .setFileName(cropFileName)
                            .setDestinationDirectoryPath(FileUtil.getSDCardPath(this))
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .build()
                            .compressToFile(srcFile);
                }
                Uri fileUri = Uri.fromFile(compressedImageFile);
                if (fileUri != null) {
                    Intent intent = new Intent();
                    intent.setData(fileUri);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    errorAndBack("crop image not exist");
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorAndBack("crop image error" + e.toString());
            }
            // The temporary file is deleted whatever the compression outcome; finish() only
            // schedules the activity to close, so this line still runs.
            srcFile.delete();
        } else {
            errorAndBack("fromFile image file not exist at: " + srcFile.getAbsolutePath());
        }
    }
}
