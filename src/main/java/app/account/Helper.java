package app.account;

/**
 * A widget that works on other widgets: ak holds the referenced widgets, al how many are in use.
 */
public abstract class Helper extends ConstraintWidget {
    public ConstraintWidget[] ak = new ConstraintWidget[4];
    public int al = 0;

    public abstract boolean isSolvable();

    public abstract void resolveAnchors(int frameId);

    public abstract void resolveBarrier();

    public abstract void addToSolver(ConstraintSolver system);

    @Override
    public void reset() {
        super.reset();
        al = 0;
    }
}
