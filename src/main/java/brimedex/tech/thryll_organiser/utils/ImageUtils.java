package brimedex.tech.thryll_organiser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the small copies of an event image that are uploaded with it. The copies are JPEG files in
 * the temp folder (the app's cache folder on a device); the caller deletes them after the upload.
 */
public class ImageUtils {
    private static final int ICON_SIZE = 200;
    private static final int PREVIEW_WIDTH = 600;

    /** A square icon, ICON_SIZE pixels wide, cut from the middle of the image. */
    public static String createIconFromImage(String imagePath) throws IOException {
        Bitmap src = decode(imagePath, ICON_SIZE);
        int side = Math.min(src.getWidth(), src.getHeight());
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
        return save(Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true), "icon_", 80);
    }

    /** The whole image, at most PREVIEW_WIDTH pixels wide. */
    public static String createPreviewImage(String imagePath) throws IOException {
        Bitmap src = decode(imagePath, PREVIEW_WIDTH);
        if (src.getWidth() > PREVIEW_WIDTH)
            src = Bitmap.createScaledBitmap(src, PREVIEW_WIDTH, src.getHeight() * PREVIEW_WIDTH / src.getWidth(), true);
        return save(src, "preview_", 70);
    }

    /** Decodes at the largest power-of-two reduction that keeps both sides at least minSize. */
    private static Bitmap decode(String path, int minSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= minSize)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            throw new IOException("Not an image: " + path);
        return bitmap;
    }

    private static String save(Bitmap bitmap, String prefix, int quality) throws IOException {
        File file = File.createTempFile(prefix, ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file.getPath();
    }
}
