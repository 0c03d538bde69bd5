/*
 * Adds an optimization bit mask, starting with OPTIMIZE_BARRIER on. optimizeFor is true only when
 * every bit of the asked mask is set, so optimizeFor(0) is always true.
 */
package app.account;

/**
 * The root widget, parent of the others. Its optimization level is a set of flags; OPTIMIZE_BARRIER
 * lets barriers resolve directly.
 */
public class ConstraintWidgetContainer extends ConstraintWidget {
    public static final int OPTIMIZE_BARRIER = 2;

    public int optimizationLevel = OPTIMIZE_BARRIER;

    /** Whether all the flags of level are on. */
    public boolean optimizeFor(int level) {
        return (optimizationLevel & level) == level;
    }
}
