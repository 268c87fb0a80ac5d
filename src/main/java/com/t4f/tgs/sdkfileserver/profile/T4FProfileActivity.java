/*
 * Drives a profile-picture flow: a JSON string passed through FetchProfile configures it, a bottom
 * popup offers camera, album or cancel, and the chosen image is either returned directly or sent
 * to ClipImageActivity for cropping and compression. Every outcome is reported through
 * ProfileInterfaceCBEntry to the static profileInterface set by setProfileInterface, and then the
 * activity finishes. Permission requests, the camera, the picker and the crop screen each come
 * back through onRequestPermissionsResult or onActivityResult, told apart by the request codes.
 * userChooseType stays empty until the camera or album path starts, and userCancel only reports
 * while it is empty.
 */
package com.t4f.tgs.sdkfileserver.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.t4f.tgs.sdkfileserver.profile.utils.FileURIUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class T4FProfileActivity extends Activity {

    /**
     * Extra key that carries the JSON configuration string from FetchProfile to onCreate.
     */
    public final static String INTENT_IMAGE_PROCESS = "T4FAlbum.imageProcess";

    /**
     * Request codes for the camera, picker, crop screen and the two permission requests; each one
     * is distinct, so the result handlers can dispatch on them.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 103;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 104;


    private ProfileTailorConfig tailorConfig;
    public static final String TAG = "T4FProfile";

    private PopupWindow popupWindow;
    private int type = 0;
    /**
     * 0 returns the picked image's bytes without cropping, and 1 crops through ClipImageActivity
     * and returns the crop's bytes; parsed from the JSON, where a missing key gives 0.
     */
    private int compressType = 1;
    /**
     * Set to the tailor type by gotoCamera or gotoPhoto, marking that a source was chosen; it is
     * also passed as the type in success callbacks.
     */
    private String userChooseType = "";
    /**
     * Camera output file; onActivityResult reads the photo from here.
     */
    private File tempFile;

    private boolean parseImageProcessSuccess = false;
    /**
     * FileProvider authority from the JSON's "authorities" key, used for the camera output Uri on
     * API 24 and above.
     */
    private String authority;

    /**
     * Static, so it is shared by every instance and must be set before the flow reports anything.
     */
    private static GetProfileInterface profileInterface;

    public static void setProfileInterface(GetProfileInterface inst) {
        profileInterface = inst;
    }

    /**
     * Starts the activity without an animation; the JSON string is parsed in onCreate.
     */
    public static void FetchProfile(Activity context, String imageProcess) {
        Intent it = new Intent(context, T4FProfileActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        it.putExtra(INTENT_IMAGE_PROCESS, imageProcess);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t4f_sdkfileserver_profile);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(INTENT_IMAGE_PROCESS)) {
                parseImageProcessSuccess = parseImageProcess(bundle);
            }
        }

        // On success the popup opens after a 700 ms delay; when no source has been chosen yet.
        if (parseImageProcessSuccess) {
            if (userChooseType.equals("")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // tailorConfig is non-null here because parseImageProcess only returns
                        // true after building it; any type other than "rectangle" opens circle
                        // mode.
                        String setType = tailorConfig.getType();
                        if (setType.equals("rectangle")) {
                            openRectangleMode();
                        } else if (setType.equals("circle")) {
                            openCircleMode();
                        } else {
                            openCircleMode();
                        }
                    }
                }, 700);
            }
        } else {
            // A parse failure was already reported as an error by parseImageProcess; when the
            // extra is missing nothing is reported and the activity just closes after 500 ms.
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            new Handler().postDelayed(mRunnable, 500);
        }
    }

    private void openCircleMode() {
        // type 1 makes ClipImageActivity use its first crop layout, type 2 the second.
        type = 1;
        fetchProfleImage();
    }

    private void openRectangleMode() {
        type = 2;
        fetchProfleImage();
    }


    private void fetchProfleImage() {
        View topView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        TextView cameraBtn = topView.findViewById(R.id.btn_camera);
        TextView albumBtn = topView.findViewById(R.id.btn_photo);
        TextView cancelBtn = topView.findViewById(R.id.btn_cancel);

        popupWindow = new PopupWindow(topView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(false);

        // The popup anchors to a freshly inflated copy of the activity layout; if showAtLocation
        // throws, the method returns before dimming or wiring any buttons.
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_t4f_sdkfileserver_profile, null);
        int[] location = new int[2];
        topView.getLocationOnScreen(location);

        popupWindow.setAnimationStyle(R.style.T4FAlbum_Bottom_Bar);
        try {
            popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            return;
        }

        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // restores full opacity through the same params object.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permission the flow continues in onRequestPermissionsResult; the
                // popup is dismissed in both cases.
                if (ContextCompat.checkSelfPermission(T4FProfileActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            T4FProfileActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_REQUEST_CODE);
                } else {
                    gotoCamera();
                }
                popupWindow.dismiss();
            }
        });

        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(T4FProfileActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            T4FProfileActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }
                popupWindow.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                userCancel();
            }
        });
    }


    /**
     * Reports a cancel only before a source was chosen; after that, cancels come through
     * onActivityResult via cancelBySysCallBack.
     */
    private void userCancel() {
        if (userChooseType.equals("")) {
            ProfileInterfaceCBEntry.cancel(profileInterface, "user choose cancel");
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean result = false;
        // Each request asks for one permission, so only the first grant result is checked; a
        // denial reports a cancel and closes the activity.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
            if (result) {
                gotoCamera();
            } else {
                userCancel();
                finish();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
            if (result) {
                gotoPhoto();
            } else {
                userCancel();
                finish();
            }
        }
    }


    private void gotoPhoto() {
        // Setting userChooseType here marks the flow as started, so userCancel no longer reports.
        userChooseType = tailorConfig.getType();
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "*****************打开图库********************");
        }
        // The chooser wraps the gallery pick; the picked Uri returns in onActivityResult under
        // REQUEST_PICK.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pickIntent, "请选择图片"), REQUEST_PICK);
    }

    private void gotoCamera() {
        userChooseType = tailorConfig.getType();
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "*****************打开相机********************");
        }

        try {
            tempFile = createImageFile();
        } catch (IOException e) {
            ProfileInterfaceCBEntry.error(profileInterface, "createImageFile error! " + authority);
            finish();
            Log.e(TAG, "gotoCamera: createImageFile" + e.toString());
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Uri photoURI;
            try {
                photoURI = FileProvider.getUriForFile(this, authority, tempFile);
            } catch (Exception e) {
                ProfileInterfaceCBEntry.error(profileInterface, "PERMISSION error at provider.authorities: " + authority);
                finish();
                Log.e(TAG, "gotoCamera: " + e.toString());
                return;
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        } else {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        try {
            // A failure to start a camera app is an error to the caller.
            startActivityForResult(takePictureIntent, REQUEST_CAPTURE);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            ProfileInterfaceCBEntry.error(profileInterface, "no camera app: " + e);
            finish();
        }
    }


    /**
     * createTempFile adds a random part after the timestamp prefix, so names stay unique, and it
     * creates the empty file the camera app then fills.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Below API 24 the camera app writes to the file itself, so the file must be outside
        // private storage.
        File storageDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getCacheDir() : getExternalCacheDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Used when the camera, picker or crop screen returns without a result.
     */
    private void cancelBySysCallBack(final String reason) {
        ProfileInterfaceCBEntry.cancel(profileInterface, reason);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        switch (requestCode) {
            case REQUEST_CAPTURE: //调用相机后返回
                // The photo is read from tempFile, not from the returned intent.
                if (resultCode == RESULT_OK && this.tempFile != null) {
                    uri = Uri.fromFile(this.tempFile);
                    gotoClipActivity(uri);
                } else {
                    cancelBySysCallBack("user cancel by camera");
                }
                break;
            case REQUEST_PICK:  //访问图库后返回
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    gotoClipActivity(uri);
                } else {
                    cancelBySysCallBack("user cancel by album");
                }
                break;
            case REQUEST_CROP_PHOTO:  //裁剪完成后返回
                if (resultCode == RESULT_OK) {
                    // With no Uri the method returns without a callback and the activity stays
                    // open.
                    uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // Only compressType 1 reads the cropped file's bytes and reports success;
                    // compressType 0 already returned in gotoClipActivity.
                    if (compressType == 1) {
                        byte[] bitmapByte = FileURIUtil.getByteArrayFromUri(getApplicationContext(), uri);
                        ProfileInterfaceCBEntry.success(profileInterface, bitmapByte, userChooseType);
                    }
                    finish();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ProfileInterfaceCBEntry.cancel(profileInterface, "user crop cancel");
                    finish();
                } else if (resultCode == ClipImageActivity.RESULT_ERROR_CROP_PHOTO) {
                    // ClipImageActivity puts its failure message under this key with
                    // RESULT_ERROR_CROP_PHOTO.
                    String errMsg = data.getStringExtra(ClipImageActivity.EXTRA_ERROR_CROP_PHOTO_KEY);
                    ProfileInterfaceCBEntry.errorCompress(profileInterface, errMsg);
                    finish();
                } else {
                    ProfileInterfaceCBEntry.error(profileInterface, "error crop photo by unknown code: " + resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * A null Uri is ignored. With compressType 0 the source image's bytes are returned at once;
     * otherwise the crop screen receives the mode, the tailor config and the Uri.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        if (compressType == 0) {
            byte[] bitmapByte = FileURIUtil.getByteArrayFromUri(getApplicationContext(), uri);
            ProfileInterfaceCBEntry.success(profileInterface, bitmapByte, userChooseType);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ClipImageActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("tailor_config", tailorConfig);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        }
    }


    /**
     * Example: {"compressType":1,"mime":"image/png","tailor":{"width":1000,"quality":-5}} gives
     * width 512, quality 1, type "circle" and PNG format, with an empty authority.
     */
    private boolean parseImageProcess(Bundle extras) {
        String imageProcess = extras.getString(INTENT_IMAGE_PROCESS, "");
        JSONObject jsonObject;
        try {
            if (BuildConfig.DEBUG) {
                Log.i(TAG, "Unity: parseImageProcess imageProcess: " + imageProcess);
            }
            jsonObject = new JSONObject(imageProcess);
            // optInt gives 0 when the key is missing.
            compressType = jsonObject.optInt("compressType");
            String mime = jsonObject.optString("mime");
            // The mime must match one of the two exactly; anything else is reported and parsing
            // stops.
            if (!mime.equals("image/jpeg") && !mime.equals("image/png")) {
                ProfileInterfaceCBEntry.error(profileInterface, "mime not image/jpeg or image/png");
                return false;
            }
            authority = jsonObject.optString("authorities", "");
            JSONObject tailorJsonObject = jsonObject.optJSONObject("tailor");
            if (tailorJsonObject != null) {
                tailorConfig = new ProfileTailorConfig();

                String type = tailorJsonObject.optString("type", "circle");
                tailorConfig.setType(type);

                // Width defaults to 128 and is clamped to 64..512, so 32 becomes 64 and 1000
                // becomes 512.
                int width = tailorJsonObject.optInt("width", 128);
                if (width > 512) {
                    width = 512;
                }
                if (width < 64) {
                    width = 64;
                }
                tailorConfig.setWidth(width);

                // Quality defaults to 80; values above 100 become 100, negatives become 1 and 0
                // stays 0.
                int quality = tailorJsonObject.optInt("quality", 80);
                if (quality > 100) {
                    quality = 100;
                }
                if (quality < 0) {
                    quality = 1;
                }
                tailorConfig.setQuality(quality);

                // The mime is already one of the two accepted values, so exactly one of these
                // branches sets the format.
                if (mime.contains("jpeg")) {
                    tailorConfig.setCompressFormat(Bitmap.CompressFormat.JPEG);
                }
                if (mime.contains("png")) {
                    tailorConfig.setCompressFormat(Bitmap.CompressFormat.PNG);
                }
            } else {
                // A missing "tailor" object is an error, since the crop and compression settings
                // come from it.
                ProfileInterfaceCBEntry.error(profileInterface, "not has tailor set");
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ProfileInterfaceCBEntry.error(profileInterface, "image process set error as: " + e.toString());
            return false;
        }
        return true;
    }

}
