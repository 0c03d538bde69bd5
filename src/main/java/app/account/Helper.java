/*
 * An abstract base whose subclasses implement the solve steps over the referenced widgets. reset
 * chains to ConstraintWidget.reset and then zeroes the count.
 */
package app.account;

/**
 * A widget that works on other widgets: widgets holds the referenced widgets, widgetsCount how many are
 * in use.
 */
public abstract class Helper extends ConstraintWidget {
    public ConstraintWidget[] widgets = new ConstraintWidget[4];
    public int widgetsCount = 0;

    public abstract boolean isSolvable();

    public abstract void resolveAnchors(int frameId);

    public abstract void resolveBarrier();

    public abstract void addToSolver(ConstraintSolver system);

    @Override
    public void reset() {
        super.reset();
        // Only the count is cleared; old references stay in the array until they are overwritten.
        widgetsCount = 0;
    }
}
