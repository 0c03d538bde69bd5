/*
 * Draws a blurred, down-scaled copy of another view, set with setBlurView, inside its own bounds.
 * On each draw, prepareBitmaps sizes an input and an output bitmap to the other view divided by
 * the down-sample factor. The other view is then drawn into the input over its background colour
 * and under the overlay colour, and a RenderScript intrinsic blur writes the output. The output is
 * drawn scaled back up and shifted by the views' relative position and the offsets. The
 * RenderScript context is destroyed on detach and rebuilt on the next attach; below KitKat,
 * construction sets nothing up and onDraw draws only the default view content.
 */
package com.huawei.hwid.cloudsettings.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.hwid.R;

import app.account.HwIdLog;
import app.account.SdkUtils;

public class BlurView extends View {
    private Allocation inputAllocation;
    /**
     * Ratio between the other view's size and the bitmaps' size; 6 after construction, and
     * setDownSampleFactor keeps it above 0.
     */
    private int downSampleFactor;
    private Bitmap inputBitmap;
    private Bitmap blurredBitmap;
    private Canvas canvas;
    private Allocation outputAllocation;
    private int overlayColor;
    /**
     * Set when the factor changes or after a re-attach; forces prepareBitmaps to rebuild the
     * canvas and allocations.
     */
    private boolean dirty;
    private RenderScript renderScript;
    private ScriptIntrinsicBlur blurScript;
    private float blurRadius;
    private int lastWidth;
    private int lastHeight;
    private View blurredView;
    private int offsetX;
    /**
     * Kept at 0 or below by setOffsetY.
     */
    private int offsetY;
    private Context context;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (SdkUtils.isAtLeastKitKat()) {
            int background = 0;
            this.context = context;
            initRenderScript(context);
            if (context != null) {
                background = context.getResources().getColor(R.color.cloudsetting_background_90_percent);
            }
            setBlurRadius(4.0F);
            setDownSampleFactor(6);
            setOverlayColor(background);
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    public void setBlurView(View blurredView) {
        this.blurredView = blurredView;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        // Positive values clamp to 0; since onDraw subtracts offsetY, a value of -20 moves the
        // blurred image 20 pixels down.
        this.offsetY = Math.min(offsetY, 0);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (SdkUtils.isAtLeastKitKat() && this.blurredView != null) {
            if (prepareBitmaps()) {
                int drawColor;
                // The input bitmap is pre-filled with the other view's solid colour when it has
                // one, else with R.color.CS_background, so transparent parts blur against an
                // opaque colour.
                if (this.blurredView.getBackground() == null || !(this.blurredView.getBackground() instanceof ColorDrawable)) {
                    drawColor = this.context.getResources().getColor(R.color.CS_background);
                } else {
                    drawColor = ((ColorDrawable) this.blurredView.getBackground()).getColor();
                }
                this.inputBitmap.eraseColor(drawColor);
                this.blurredView.draw(this.canvas);
                // The overlay colour is drawn on top before blurring, so it is blurred along with
                // the content.
                this.canvas.drawColor(this.overlayColor);
                blur();
                canvas.save();
                // The translation puts the image where the other view sits relative to this one,
                // less the offsets; the scale then undoes the down-sampling, so a 186-pixel bitmap
                // with factor 6 covers 1116 pixels.
                canvas.translate(
                        (this.blurredView.getX() - this.getX()) - (float) this.offsetX,
                        (this.blurredView.getY() - this.getY()) - (float) this.offsetY);
                canvas.scale((float) this.downSampleFactor, (float) this.downSampleFactor);
                canvas.drawBitmap(this.blurredBitmap, 0, 0, null);
                canvas.restore();
            }
        }
    }

    public void setBlurRadius(float radius) {
        blurRadius = radius;
        // Requires initRenderScript to have run, since blurScript is created there.
        blurScript.setRadius(radius);
    }

    public void setDownSampleFactor(int factor) {
        if (factor <= 0) {
            HwIdLog.warn("BlurView", "Downsample factor must be greater than 0.", true);
        } else {
            // Only a real change marks the bitmaps dirty; zero or negative factors are logged and
            // ignored.
            if (downSampleFactor != factor) {
                downSampleFactor = factor;
                dirty = true;
            }
        }
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
    }

    private void initRenderScript(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    protected boolean prepareBitmaps() {
        int width = blurredView.getWidth();
        int height = blurredView.getHeight();
        // Rebuilds on the first draw, after a factor change or re-attach, or when the other view's
        // size changed.
        if (canvas == null
                || dirty
                || lastWidth != width
                || lastHeight != height) {
            dirty = false;
            lastWidth = width;
            lastHeight = height;

            width /= downSampleFactor;
            height /= downSampleFactor;
            // Round the scaled size to a multiple of the down-sample factor
            width = width - (width % downSampleFactor) + downSampleFactor;
            // Example with factor 6: a 1080-pixel width gives 180, and 180 - 0 + 6 = 186; a
            // 0-pixel width gives 6, so the bitmap size is never zero.
            height = height - (height % downSampleFactor) + downSampleFactor;

            // Bitmaps are reallocated only when the rounded size differs from the current ones;
            // the canvas and allocations below are rebuilt in every case.
            if (blurredBitmap == null
                    || blurredBitmap.getWidth() != width
                    || blurredBitmap.getHeight() != height) {
                inputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (inputBitmap == null) {
                    return false;
                }

                blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (blurredBitmap == null) {
                    return false;
                }
            }

            canvas = new Canvas(inputBitmap);
            // Drawing the full-size view through this canvas shrinks it by the factor into the
            // small bitmap.
            canvas.scale(1f / downSampleFactor, 1f / downSampleFactor);
            inputAllocation = Allocation.createFromBitmap(renderScript, inputBitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // The output allocation has the input's type, so the blur writes an image the same
            // size as blurredBitmap.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        }
        return true;
    }

    protected void blur() {
        // Needs the allocations from a successful prepareBitmaps: input pixels are copied in,
        // blurred into the output allocation and copied back to blurredBitmap.
        inputAllocation.copyFrom(inputBitmap);
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);
        outputAllocation.copyTo(blurredBitmap);
    }

    /**
     * Back on a window after a detach released the RenderScript context: a new one, with the same
     * radius, and new allocations on the next draw.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SdkUtils.isAtLeastKitKat() && renderScript == null) {
            initRenderScript(context);
            // The new script from initRenderScript has not had the stored radius applied yet.
            setBlurRadius(blurRadius);
            // Forces prepareBitmaps to build allocations on the new RenderScript context.
            dirty = true;
        }
    }

    /**
     * Releases the RenderScript context created in the constructor or on the last attach.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderScript != null) {
            renderScript.destroy();
            // A null context is what onAttachedToWindow checks before rebuilding.
            renderScript = null;
        }
    }
}
