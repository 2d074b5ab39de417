// Stand-in for the image-cropping library's CropImage: request/result codes, the builder that
// starts CropImageActivity (system picker, then a centre crop to the requested aspect and size)
// and the reading of its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 7301;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 7302;
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 7303;
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 7304;
    public static final int CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE = 7305;

    static final String EXTRA_ASPECT_X = "crop_aspect_x", EXTRA_ASPECT_Y = "crop_aspect_y",
            EXTRA_WIDTH = "crop_width", EXTRA_HEIGHT = "crop_height", EXTRA_TITLE = "crop_title",
            EXTRA_ERROR = "crop_error", EXTRA_SAMPLE_SIZE = "crop_sample_size";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** Opens the system image picker; its result comes back with PICK_IMAGE_CHOOSER_REQUEST_CODE. */
    public static void startPickImageActivity(Activity activity) {
        activity.startActivityForResult(pickImageIntent(), PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    static Intent pickImageIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    /** The result of CropImageActivity; null when it returned no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR),
                data.getIntExtra(EXTRA_SAMPLE_SIZE, 1));
    }

    public static class ActivityResult {
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        public ActivityResult(Uri uri, Exception error, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        /** file:// Uri of the cropped JPEG. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        /** The factor the picked image was scaled down by while it was read. */
        public int getSampleSize() {
            return sampleSize;
        }
    }

    public static class ActivityBuilder {
        private final Intent intent = new Intent();

        /** Guidelines, crop shape and the crop button's title style the interactive crop view, which this stand-in has not. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public ActivityBuilder setRequestedSize(int width, int height) {
            intent.putExtra(EXTRA_WIDTH, width).putExtra(EXTRA_HEIGHT, height);
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            intent.putExtra(EXTRA_ASPECT_X, x).putExtra(EXTRA_ASPECT_Y, y);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(intent).setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
