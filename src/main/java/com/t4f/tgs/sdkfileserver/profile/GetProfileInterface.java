package com.t4f.tgs.sdkfileserver.profile;

/**
 * Callbacks of the profile-image flow, set with T4FProfileActivity.setProfileInterface.
 */
public interface GetProfileInterface {

    /** image: the picture's bytes (cropped and compressed when compressType is 1); type: the tailor type. */
    void onSuccess(byte[] image, String type);

    void onCancel(String reason);

    void onError(String message);

    /** Cropping or compressing the picture failed. */
    void onCompressError(String message);
}
