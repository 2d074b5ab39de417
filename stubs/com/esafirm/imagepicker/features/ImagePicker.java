// Stand-in for the image-picker library's ImagePicker: the builder that starts ImagePickerActivity
// (the system picker, several images up to the limit) and the reading of its result as Images.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    public static final int RC_IMAGE_PICKER = 7401;
    static final String EXTRA_LIMIT = "picker_limit", EXTRA_THEME = "picker_theme", EXTRA_IMAGES = "picker_images";

    private final Activity activity;
    private int limit = Integer.MAX_VALUE;
    private int theme;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker theme(int theme) {
        this.theme = theme;
        return this;
    }

    /** The system picker shows no folders of its own, so this choice has no effect here. */
    public ImagePicker folderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra(EXTRA_LIMIT, limit).putExtra(EXTRA_THEME, theme), RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        ArrayList<Image> images = data == null ? null : data.<Image>getParcelableArrayListExtra(EXTRA_IMAGES);
        return images != null ? images : new ArrayList<Image>();
    }
}
