/*
 * Makes a FrameLayout whose measure and layout passes go through a PercentLayoutHelper, which each
 * constructor builds around this view. Measuring first gives the parent's specs to the helper's
 * adjustChildren, then runs the frame's own measure, and runs that measure a second time when
 * handleMeasuredStateTooSmall returns true. After the frame lays out its children, the helper's
 * restoreOriginalParams is called. The nested LayoutParams holds each child's PercentLayoutInfo
 * and hands the reading of width and height to the helper's fetchWidthAndHeight.
 */
package android.support.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.account.PercentLayoutHelper;

@Deprecated
public class PercentFrameLayout extends FrameLayout {

    private final PercentLayoutHelper percentLayoutHelper;

    public PercentFrameLayout(Context context) {
        super(context);
        percentLayoutHelper = new PercentLayoutHelper(this);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        percentLayoutHelper = new PercentLayoutHelper(this);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        percentLayoutHelper = new PercentLayoutHelper(this);
    }


    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without their own params fill the parent in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get the nested type here, so their XML attributes can carry percent
        // info.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        percentLayoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (percentLayoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called only after the frame has placed its children, so placement happens before the
        // helper's restore step.
        percentLayoutHelper.restoreOriginalParams();
    }

    @Deprecated
    public static class LayoutParams extends FrameLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {
        private PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            percentLayoutInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Params built from width and height alone have no info until asked; an empty one is
            // then created and kept, so this never returns null.
            if (percentLayoutInfo == null) {
                percentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentLayoutInfo;
        }


        @Override
        protected void setBaseAttributes(TypedArray array,
                                         int widthAttr, int heightAttr) {
            // Replaces the framework's own reading of the width and height attributes; the helper
            // gets these params and the typed array and does the reading.
            PercentLayoutHelper.fetchWidthAndHeight(this, array, widthAttr, heightAttr);
        }
    }

}
