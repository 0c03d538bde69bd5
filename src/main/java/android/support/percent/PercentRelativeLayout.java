/*
 * Makes a RelativeLayout whose measure and layout passes go through a PercentLayoutHelper, which
 * each constructor builds around this view. onMeasure hands the parent's specs to adjustChildren
 * before the relative layout measures, and measures once more when handleMeasuredStateTooSmall
 * returns true. onLayout lets the relative layout place children first, then calls
 * restoreOriginalParams. The nested LayoutParams keeps a per-child PercentLayoutInfo, either read
 * from XML attributes or created empty on first request.
 */
package android.support.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.account.PercentLayoutHelper;

@Deprecated
public class PercentRelativeLayout extends RelativeLayout {

    private final PercentLayoutHelper percentLayoutHelper;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Goes through createDefaultLayoutParams, which is protected, so a subclass can override
        // it to supply other defaults.
        return createDefaultLayoutParams();
    }

    public PercentRelativeLayout(Context context) {
        super(context);
        percentLayoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        percentLayoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        percentLayoutHelper = new PercentLayoutHelper(this);
    }

    protected LayoutParams createDefaultLayoutParams() {
        // With no params given, a child matches the parent in both width and height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        percentLayoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The second measure runs only when the helper reports a too-small state after the first
        // pass.
        if (percentLayoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The restore step follows placement, so children are positioned before it runs.
        percentLayoutHelper.restoreOriginalParams();
    }

    @Deprecated
    public static class LayoutParams extends RelativeLayout.LayoutParams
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
            // Lazily creates and keeps an empty info for params made from width and height alone,
            // so callers never get null.
            if (percentLayoutInfo == null) {
                percentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return percentLayoutInfo;
        }


        @Override
        protected void setBaseAttributes(TypedArray array,
                                         int widthAttr, int heightAttr) {
            // The helper reads width and height from the typed array in place of the framework's
            // default reading.
            PercentLayoutHelper.fetchWidthAndHeight(this, array, widthAttr, heightAttr);
        }
    }

}
