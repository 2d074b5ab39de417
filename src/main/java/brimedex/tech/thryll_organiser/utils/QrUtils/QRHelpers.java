/*
 * Produces a QR code bitmap for a text and hands it, together with that text, to onQrGenrated.
 * generateQR sizes the code from the display and builds it with AwesomeQRCode, passing the app's
 * logo drawable as the icon when watermark is set. CreateQR encodes with ZXing into a
 * black-and-white bitmap and, given an overlay, centres a square cut from it through mergeBitmaps.
 * Both deliver their result only through the callback, on the calling thread.
 */
package brimedex.tech.thryll_organiser.utils.QrUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.norvivel.hype.utils.Interfaces.QrHelpersCallback;

import java.util.HashMap;
import java.util.Map;

import brimedex.tech.thryll_organiser.R;

public class QRHelpers {

    static Context context;

    public static void generateQR(Context context, String text, @Nullable Bitmap encryptionBitmap, boolean watermark, QrHelpersCallback.GenerateQrCallback qrCallback) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        // Build QR Code
        int smallerDimension = (width < height ? width : height) * 3 / 4;

        Map<EncodeHintType, ErrorCorrectionLevel> hintMap = new HashMap<EncodeHintType, ErrorCorrectionLevel>();
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.thryll_logo_violet_small);

        // The overlay and watermark flags pick the create overload; only the case with both passes
        // the trailing true.
        if (encryptionBitmap != null)
            if (watermark)
                qrCallback.onQrGenrated(text, AwesomeQRCode.create(text, smallerDimension, 16, Color.BLACK, Color.WHITE, icon, true));
            else
                qrCallback.onQrGenrated(text, AwesomeQRCode.create(text, smallerDimension, 16, Color.BLACK, Color.WHITE));
        else if (watermark)
            qrCallback.onQrGenrated(text, AwesomeQRCode.create(text, smallerDimension, 16, Color.BLACK, Color.WHITE, icon));
        else
            qrCallback.onQrGenrated(text, AwesomeQRCode.create(text, smallerDimension, 16, Color.BLACK, Color.WHITE));
    }

    private static void CreateQR(@NonNull String text, Map hintMap, int smallerDimension, @Nullable Bitmap encryptionBitmap, QrHelpersCallback.GenerateQrCallback qrCallback) {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // ZXing can return a matrix larger than requested when the text needs more modules, so
            // the loops below use the matrix's own size.
            BitMatrix bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension, hintMap);
            int bitMatrixWidth = bitMatrix.getWidth();

            int bitMatrixHeight = bitMatrix.getWidth();

            // Pixels are stored row by row: for a width of 810, point (3, 2) lands at index
            // 2*810+3 = 1623.
            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

            for (int y = 0; y < bitMatrixHeight; y++) {
                int offset = y * bitMatrixWidth;
                for (int x = 0; x < bitMatrixWidth; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ?
                            Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmapQr = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
            bitmapQr.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
            if (encryptionBitmap != null)
                qrCallback.onQrGenrated(text, mergeBitmaps(encryptionBitmap, bitmapQr));
            else
                qrCallback.onQrGenrated(text, bitmapQr);
        } catch (Exception er) {
            Log.e("QrGenerate", er.getMessage());
            qrCallback.onQrGenrated(text, null);
        }
    }

    /**
     * Cuts a square one fifth of the QR side from the overlay, starting at x and y equal to that
     * side, and centres it on a copy of the QR code. For an 810 pixel code the piece is 162 pixels
     * wide, drawn at (810-162)/2 = 324 on both axes. The overlay must therefore reach 972 pixels
     * each way, or createBitmap throws.
     */
    private static Bitmap mergeBitmaps(Bitmap overlay, Bitmap bitmapQr) {
        Bitmap cropped = Bitmap.createBitmap(overlay, bitmapQr.getHeight(), bitmapQr.getHeight(), bitmapQr.getHeight() / 5, bitmapQr.getHeight() / 5);
        Bitmap combined = Bitmap.createBitmap(bitmapQr.getHeight(), bitmapQr.getHeight(), bitmapQr.getConfig());
        Canvas canvas = new Canvas(combined);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // The QR code is drawn first, unscaled at the origin, so the centred piece lands on top of
        // it.
        canvas.drawBitmap(bitmapQr, new Matrix(), null);

        int centreX = (canvasWidth - cropped.getWidth()) / 2;
        int centreY = (canvasHeight - cropped.getHeight()) / 2;
        canvas.drawBitmap(cropped, centreX, centreY, null);
        return combined;
    }
}
