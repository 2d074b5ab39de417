// Stand-in for the image-cropping library's crop screen: asks the system picker for an image,
// crops its centre to the requested aspect ratio, scales it to fit the requested size, writes a
// JPEG to the cache and returns its file:// Uri (or the error with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null) setTitle(title);
        if (savedInstanceState == null) {
            startActivityForResult(CropImage.pickImageIntent(), PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            try {
                int sampleSize = crop(data.getData(), result);
                setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_SAMPLE_SIZE, sampleSize));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }

    /** Writes the cropped image and puts its Uri in result; returns the sample size used to read it. */
    private int crop(Uri source, Intent result) throws IOException {
        Intent options = getIntent();
        int reqW = options.getIntExtra(CropImage.EXTRA_WIDTH, 0), reqH = options.getIntExtra(CropImage.EXTRA_HEIGHT, 0);
        int aspectX = options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), aspectY = options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);

        // Read the size first, then read the image scaled down by powers of two while it stays at
        // least the requested size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        BitmapFactory.Options read = new BitmapFactory.Options();
        read.inSampleSize = 1;
        while (reqW > 0 && reqH > 0 && bounds.outWidth / (read.inSampleSize * 2) >= reqW
                && bounds.outHeight / (read.inSampleSize * 2) >= reqH) {
            read.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, read);
        if (bitmap == null) throw new IOException("Cannot read the image " + source);

        int w = bitmap.getWidth(), h = bitmap.getHeight(), cropW = w, cropH = h;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) cropW = Math.max(1, h * aspectX / aspectY);
            else cropH = Math.max(1, w * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        if (reqW > 0 && reqH > 0) {
            float scale = Math.min(reqW / (float) cropW, reqH / (float) cropH);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropW * scale)),
                    Math.max(1, Math.round(cropH * scale)), true);
        }

        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("Cannot write " + file);
        }
        result.setData(Uri.fromFile(file));
        return read.inSampleSize;
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            if (in == null) throw new IOException("Cannot open " + source);
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
