/*
 * Encodes a string with ZXing into a bit matrix, copies it pixel by pixel into an ARGB bitmap of
 * the requested size, and sets that bitmap on the view. Failures are logged and leave the view as
 * it was.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a text as a QR code bitmap (black modules on white) and shows it in an image view.
 */
public class QrCodeGenerator {
    public void generateQrCode(String content, int width, int height, ImageView target) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps the quiet zone to one module.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The index is row-major: with width 200, the pixel at x=3, y=2 lands at
                    // 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            target.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        } catch (WriterException | IllegalArgumentException e) {
            // Only the exception's class name is logged, not the content.
            HwIdLog.error("QrCodeGenerator", "encode failed " + e.getClass().getSimpleName(), true);
        }
    }
}
