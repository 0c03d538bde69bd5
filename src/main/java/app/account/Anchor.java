package app.account;

/**
 * One side of a ConstraintWidget, with its solver variable g and its direct-resolution node.
 */
public class Anchor {
    public enum Side {
        LEFT, TOP, RIGHT, BOTTOM
    }

    final ConstraintWidget owner;
    final Side side;
    public SolverVariable g;
    private final ResolutionNode node = new ResolutionNode();

    public Anchor(ConstraintWidget owner, Side side) {
        this.owner = owner;
        this.side = side;
    }

    public ResolutionNode d() {
        return node;
    }

    public SolverVariable getSolverVariable() {
        return g;
    }

    /** Makes the variable on first use and clears it on later ones. */
    public void createSolverVariable(ReceiveBuffer cache) {
        if (g == null) {
            g = new SolverVariable(SolverVariable.VariableType.UNRESTRICTED, null);
        } else {
            g.reset();
        }
    }
}
