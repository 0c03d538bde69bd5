/*
 * Supplies the account head picture: a cached bitmap found through ImageFileUtils and rounded, or
 * the bundled default drawable when no cached bitmap is found.
 */
package app.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.hwid.R;

public abstract class HeadPicUtil {

    private static Bitmap getDefaultHeadBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.cloudsetting_account_center_head);
    }

    /**
     * Tries three cached-file prefixes in a fixed order, center then edit then detail, and keeps
     * the first non-null bitmap. A null or empty name uses the lookup without a key, and any other
     * name is passed as the key to every attempt. Returns null if all three miss.
     */
    private static Bitmap loadHeadPicture(Context context, String headPicName) {
        Bitmap localBitmap;
        if (TextUtils.isEmpty(headPicName)) {
            localBitmap = ImageFileUtils.getLocalBitmap(context, "headpic_center_");
            if (localBitmap == null) {
                localBitmap = ImageFileUtils.getLocalBitmap(context, "headpic_edit_");
            }
            if (localBitmap == null) {
                localBitmap = ImageFileUtils.getLocalBitmap(context, "headpic_detail_");
            }
        } else {
            localBitmap = ImageFileUtils.getLocalBitmapByKey(context, headPicName, "headpic_center_");
            if (localBitmap == null) {
                localBitmap = ImageFileUtils.getLocalBitmapByKey(context, headPicName, "headpic_edit_");
            }
            if (localBitmap == null) {
                localBitmap = ImageFileUtils.getLocalBitmapByKey(context, headPicName, "headpic_detail_");
            }
        }
        return localBitmap;
    }

    private static Bitmap toCircularBitmap(Context context, Bitmap bitmap) {
        return bitmap == null ? null : BitmapUtils.toRoundCornerByWidth(bitmap, DeviceUtils.dpToPx(context, 60.0F), 2.0F);
    }

    public static Bitmap getHeadPicture(Context context, String headPicName) {
        Bitmap localBitmap = loadHeadPicture(context, headPicName);
        // The default picture is returned as decoded, without the rounding given to cached
        // pictures. toCircularBitmap returns null only for null input, and this method never
        // passes null.
        return localBitmap == null ? getDefaultHeadBitmap(context) : toCircularBitmap(context, localBitmap);
    }
}
