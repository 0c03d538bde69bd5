/*
 * Produces square head pictures with rounded corners, drawn through a bitmap shader onto a new
 * ARGB bitmap.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap shaping for the head picture.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * The bitmap scaled to a square of the given width with its corners rounded by width/ratio
     * (ratio 2 gives a circle).
     */
    public static Bitmap toRoundCornerByWidth(Bitmap bitmap, int width, float ratio) {
        // The source is stretched to width by width, so a non-square picture loses its aspect
        // ratio. Example: width 120 with ratio 2 gives radius 60, a circle; ratio 4 gives radius
        // 30.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, width, true);
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = width / ratio;
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, width), radius, radius, paint);
        return output;
    }
}
