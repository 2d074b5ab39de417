// Stand-in for the QR-drawing library that QRHelpers calls as AwesomeQRCode: draws the QR code of a
// text with ZXing into a square Bitmap, with a margin and colours, and an optional icon in the centre.
package brimedex.tech.thryll_organiser.utils.QrUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class AwesomeQRCode {

    public static Bitmap create(String contents, int size, int margin, int colorDark, int colorLight) {
        return create(contents, size, margin, colorDark, colorLight, null, false);
    }

    public static Bitmap create(String contents, int size, int margin, int colorDark, int colorLight, Bitmap icon) {
        return create(contents, size, margin, colorDark, colorLight, icon, false);
    }

    /**
     * A size-by-size code with margin pixels of colorLight around it. The icon, when given, covers
     * the centre fifth (high error correction keeps the code readable); iconPlate puts a colorLight
     * square behind it. Returns null when the text can't be encoded.
     */
    public static Bitmap create(String contents, int size, int margin, int colorDark, int colorLight, Bitmap icon, boolean iconPlate) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, icon != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix modules;
        try {
            modules = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int count = modules.getWidth();
        int inner = Math.max(count, size - 2 * margin);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = (x - margin) * count / inner, my = (y - margin) * count / inner;
                boolean dark = x >= margin && y >= margin && mx < count && my < count && modules.get(mx, my);
                pixels[y * size + x] = dark ? colorDark : colorLight;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        if (icon != null) {
            int side = inner / 5, left = (size - side) / 2;
            Canvas canvas = new Canvas(bitmap);
            if (iconPlate) {
                Paint plate = new Paint();
                plate.setColor(colorLight);
                int pad = side / 10;
                canvas.drawRect(left - pad, left - pad, left + side + pad, left + side + pad, plate);
            }
            canvas.drawBitmap(icon, null, new Rect(left, left, left + side, left + side), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }
}
