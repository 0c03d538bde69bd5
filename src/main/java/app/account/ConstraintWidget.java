package app.account;

/**
 * A rectangle placed by the solver: its four sides are anchors s (left), q (top), u (right) and
 * w (bottom); A holds them in the order left, right, top, bottom. B is the parent.
 */
public class ConstraintWidget {
    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT
    }

    public final Anchor s = new Anchor(this, Anchor.Side.LEFT);
    public final Anchor q = new Anchor(this, Anchor.Side.TOP);
    public final Anchor u = new Anchor(this, Anchor.Side.RIGHT);
    public final Anchor w = new Anchor(this, Anchor.Side.BOTTOM);
    public final Anchor[] A = {s, u, q, w};
    public ConstraintWidget B;
    /** Horizontal and vertical sizing. */
    public DimensionBehaviour horizontalBehaviour = DimensionBehaviour.FIXED;
    public DimensionBehaviour verticalBehaviour = DimensionBehaviour.FIXED;
    /** Whether a Barrier that doesn't include all its widgets counts this one. */
    public boolean barrierIncluded = true;

    public boolean d() {
        return barrierIncluded;
    }

    public DimensionBehaviour F() {
        return horizontalBehaviour;
    }

    public DimensionBehaviour H() {
        return verticalBehaviour;
    }

    public ConstraintWidget k() {
        return B;
    }

    /** Forgets the direct resolution of the four sides. */
    public void reset() {
        for (Anchor anchor : A) {
            anchor.d().reset();
        }
    }

    public Anchor getAnchor(Anchor.Side side) {
        switch (side) {
            case LEFT:
                return s;
            case TOP:
                return q;
            case RIGHT:
                return u;
            default:
                return w;
        }
    }
}
