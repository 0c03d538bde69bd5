/*
 * Models a solver widget as four Anchor sides, horizontal and vertical sizing modes and an
 * optional parent. Resetting the widget resets each side's resolution node, and getAnchor maps a
 * side to its field.
 */
package app.account;

/**
 * A rectangle placed by the solver: its four sides are anchors left, top, right and bottom;
 * anchors holds them in the order left, right, top, bottom.
 */
public class ConstraintWidget {
    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT
    }

    public final Anchor left = new Anchor(this, Anchor.Side.LEFT);
    public final Anchor top = new Anchor(this, Anchor.Side.TOP);
    public final Anchor right = new Anchor(this, Anchor.Side.RIGHT);
    public final Anchor bottom = new Anchor(this, Anchor.Side.BOTTOM);
    /**
     * Holds the same four objects as the fields above, not copies, so iterating it visits every
     * side and a change made through either route is seen by both.
     */
    public final Anchor[] anchors = {left, right, top, bottom};
    public ConstraintWidget parent;
    /** Horizontal and vertical sizing. */
    public DimensionBehaviour horizontalBehaviour = DimensionBehaviour.FIXED;
    public DimensionBehaviour verticalBehaviour = DimensionBehaviour.FIXED;
    /** Whether a Barrier that doesn't include all its widgets counts this one. */
    public boolean barrierIncluded = true;

    public boolean isBarrierIncluded() {
        return barrierIncluded;
    }

    public DimensionBehaviour getHorizontalDimensionBehaviour() {
        return horizontalBehaviour;
    }

    public DimensionBehaviour getVerticalDimensionBehaviour() {
        return verticalBehaviour;
    }

    public ConstraintWidget getParent() {
        return parent;
    }

    /** Forgets the direct resolution of the four sides. */
    public void reset() {
        for (Anchor anchor : anchors) {
            anchor.getResolutionNode().reset();
        }
    }

    public Anchor getAnchor(Anchor.Side side) {
        switch (side) {
            case LEFT:
                return left;
            case TOP:
                return top;
            case RIGHT:
                return right;
            default:
                // BOTTOM lands in the default branch. A null side throws a NullPointerException
                // from the switch.
                return bottom;
        }
    }
}
