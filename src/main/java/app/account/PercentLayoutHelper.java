/*
 * The order the code needs is adjustChildren before the host measures, then
 * handleMeasuredStateTooSmall after measuring (measuring again when it returns true), then
 * restoreOriginalParams after layout. Each child's PercentLayoutInfo comes from its layout params
 * through PercentLayoutParams. fillLayoutParams saves the declared sizes and margins on its first
 * call of a pass and overwrites the ones that have a percent. restoreLayoutParams copies the saved
 * values back and clears the flag, so the next pass saves them again.
 */
package app.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hwid.R;

/**
 * Does the percent work of PercentFrameLayout and PercentRelativeLayout: before the host measures,
 * each child's percent attributes become pixel sizes and margins taken from the host's size less
 * its padding; after layout the declared values are put back.
 */
public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    /**
     * A missing layout_width or layout_height reads as 0 instead of failing, since a percent
     * attribute usually takes its place.
     */
    public static void fetchWidthAndHeight(ViewGroup.LayoutParams params, TypedArray array,
                                           int widthAttr, int heightAttr) {
        // getLayoutDimension returns the given 0 for a missing attribute instead of throwing, and
        // passes match_parent and wrap_content through as their negative constants.
        params.width = array.getLayoutDimension(widthAttr, 0);
        params.height = array.getLayoutDimension(heightAttr, 0);
    }

    /**
     * Reads the percent attributes of one child. A value not given stays -1; layout_marginPercent
     * sets the four side margins unless a side has its own.
     */
    public static PercentLayoutInfo getPercentLayoutInfo(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        PercentLayoutInfo info = new PercentLayoutInfo();
        info.widthPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_widthPercent, -1f);
        info.heightPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_heightPercent, -1f);
        // The shorthand is read first so that it can serve as each side's default, and an explicit
        // side value wins. Example: marginPercent 10% with marginTopPercent 5% gives 0.1 for left,
        // right and bottom and 0.05 for top.
        float margin = fraction(array, R.styleable.PercentLayout_Layout_layout_marginPercent, -1f);
        info.leftMarginPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_marginLeftPercent, margin);
        info.topMarginPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_marginTopPercent, margin);
        info.rightMarginPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_marginRightPercent, margin);
        info.bottomMarginPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_marginBottomPercent, margin);
        // Start and end do not take the shorthand, so they stay -1 unless they are given.
        info.startMarginPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_marginStartPercent, -1f);
        info.endMarginPercent = fraction(array, R.styleable.PercentLayout_Layout_layout_marginEndPercent, -1f);
        // The ratio is also read as a fraction, so 150% gives 1.5: a width one and a half times
        // the height.
        info.aspectRatio = fraction(array, R.styleable.PercentLayout_Layout_layout_aspectRatio, -1f);
        array.recycle();
        return info;
    }

    private static float fraction(TypedArray array, int index, float defaultValue) {
        // With both base and parent base set to 1, a value of 50% or 50%p comes back as 0.5, and
        // an absent attribute gives the default.
        return array.getFraction(index, 1, 1, defaultValue);
    }

    private static PercentLayoutInfo infoOf(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        return params instanceof PercentLayoutParams
                ? ((PercentLayoutParams) params).getPercentLayoutInfo() : null;
    }

    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 1080 px spec with 24 px of padding on each side leaves 1032, so widthPercent
        // 0.5 gives 516.
        int width = View.MeasureSpec.getSize(widthMeasureSpec)
                - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec)
                - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            PercentLayoutInfo info = infoOf(child);
            if (info != null) {
                info.fillLayoutParams(child.getLayoutParams(), width, height);
            }
        }
    }

    /**
     * A child with a percent size that was declared wrap_content and measured too small for its
     * content gets wrap_content back; true asks the host for a second measure.
     */
    public boolean handleMeasuredStateTooSmall() {
        boolean remeasure = false;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            PercentLayoutInfo info = infoOf(child);
            if (info == null) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // The too-small bit means the child was given less than it asked for; wrap_content is
            // a usable fallback only when it was the declared width.
            if (info.widthPercent >= 0 && info.declared.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredWidthAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
                // Only the current params change and declared stays as it was, so the next
                // adjustChildren derives the percent size again.
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                remeasure = true;
            }
            if (info.heightPercent >= 0 && info.declared.height == ViewGroup.LayoutParams.WRAP_CONTENT
                    && (child.getMeasuredHeightAndState() & View.MEASURED_STATE_MASK) == View.MEASURED_STATE_TOO_SMALL) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                remeasure = true;
            }
        }
        return remeasure;
    }

    /**
     * Must follow the layout of the same pass; a child not adjusted since its last restore is left
     * alone because of the derived flag.
     */
    public void restoreOriginalParams() {
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            PercentLayoutInfo info = infoOf(child);
            if (info != null) {
                info.restoreLayoutParams(child.getLayoutParams());
            }
        }
    }

    /**
     * Only children whose layout params implement this are treated as percent children; the three
     * passes skip all others.
     */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /**
     * Percents as fractions of the host's inner size (0.5 for 50%), -1 when not given. The aspect
     * ratio is width / height and sizes the side that has no percent. Horizontal margins take the
     * width, vertical ones the height.
     */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        /**
         * Only values above 0 are used, so a ratio of 0 counts as absent and the divisions in
         * fillLayoutParams never divide by zero.
         */
        public float aspectRatio = -1f;
        /** The declared values, kept while the derived ones are in place. */
        final ViewGroup.MarginLayoutParams declared = new ViewGroup.MarginLayoutParams(0, 0);
        /** A host may measure a child twice before layout; the declared values are kept once. */
        private boolean derived;

        public PercentLayoutInfo() {
        }

        void fillLayoutParams(ViewGroup.LayoutParams params, int width, int height) {
            // On a repeated call before a restore, the saved values already hold the declared
            // ones; saving again would store derived pixels as if they were declared.
            boolean first = !derived;
            derived = true;
            if (first) {
                declared.width = params.width;
                declared.height = params.height;
            }
            if (widthPercent >= 0) {
                params.width = Math.round(width * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(height * heightPercent);
            }
            if (aspectRatio > 0) {
                // The ratio sets only the side that has no percent; when both sides have one, or
                // neither does, it is ignored. Example: width 516 with ratio 1.5 gives height 344.
                if (widthPercent >= 0 && heightPercent < 0) {
                    params.height = Math.round(params.width / aspectRatio);
                } else if (heightPercent >= 0 && widthPercent < 0) {
                    params.width = Math.round(params.height * aspectRatio);
                }
            }
            // Params without margins get only sizes; their saved margins stay 0 and restore
            // returns at the same check, so they are never read.
            if (!(params instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            if (first) {
                declared.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
                declared.setMarginStart(margins.getMarginStart());
                declared.setMarginEnd(margins.getMarginEnd());
            }
            // Example: topMarginPercent 0.05 of an inner height of 1600 gives 80.
            if (leftMarginPercent >= 0) {
                margins.leftMargin = Math.round(width * leftMarginPercent);
            }
            if (topMarginPercent >= 0) {
                margins.topMargin = Math.round(height * topMarginPercent);
            }
            if (rightMarginPercent >= 0) {
                margins.rightMargin = Math.round(width * rightMarginPercent);
            }
            if (bottomMarginPercent >= 0) {
                margins.bottomMargin = Math.round(height * bottomMarginPercent);
            }
            // Start and end are set apart from left and right; when set, the platform resolves
            // them against the layout direction ahead of left and right.
            if (startMarginPercent >= 0) {
                margins.setMarginStart(Math.round(width * startMarginPercent));
            }
            if (endMarginPercent >= 0) {
                margins.setMarginEnd(Math.round(width * endMarginPercent));
            }
        }

        /** Puts back only what fillLayoutParams derived from a percent. */
        void restoreLayoutParams(ViewGroup.LayoutParams params) {
            // A child that is not adjusted, or already restored, keeps its params, so a second
            // restore cannot overwrite them with stale saved values.
            if (!derived) {
                return;
            }
            // Clearing the flag makes the next fillLayoutParams save the declared values afresh,
            // picking up any change made to the params in between.
            derived = false;
            // The width was derived either from its own percent or, through the aspect ratio, from
            // a height percent; this test mirrors those branches of fillLayoutParams.
            if (widthPercent >= 0 || (aspectRatio > 0 && heightPercent >= 0)) {
                params.width = declared.width;
            }
            // The height is restored in the same way, whether it came from heightPercent or from
            // the width through the ratio.
            if (heightPercent >= 0 || (aspectRatio > 0 && widthPercent >= 0)) {
                params.height = declared.height;
            }
            if (!(params instanceof ViewGroup.MarginLayoutParams)) {
                return;
            }
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            if (leftMarginPercent >= 0) {
                margins.leftMargin = declared.leftMargin;
            }
            if (topMarginPercent >= 0) {
                margins.topMargin = declared.topMargin;
            }
            if (rightMarginPercent >= 0) {
                margins.rightMargin = declared.rightMargin;
            }
            if (bottomMarginPercent >= 0) {
                margins.bottomMargin = declared.bottomMargin;
            }
            if (startMarginPercent >= 0) {
                margins.setMarginStart(declared.getMarginStart());
            }
            if (endMarginPercent >= 0) {
                margins.setMarginEnd(declared.getMarginEnd());
            }
        }
    }
}
