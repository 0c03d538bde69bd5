/*
 * One edge of a widget for the layout solver, holding the widget it belongs to, which edge it is,
 * its solver variable and its resolution node.
 */
package app.account;

/**
 * One side of a ConstraintWidget, with its solver variable and its direct-resolution node.
 */
public class Anchor {
    public enum Side {
        LEFT, TOP, RIGHT, BOTTOM
    }

    final ConstraintWidget owner;
    final Side side;
    public SolverVariable solverVariable;
    private final ResolutionNode node = new ResolutionNode();

    public Anchor(ConstraintWidget owner, Side side) {
        this.owner = owner;
        this.side = side;
    }

    public ResolutionNode getResolutionNode() {
        return node;
    }

    public SolverVariable getSolverVariable() {
        return solverVariable;
    }

    /** Makes the variable on first use and clears it on later ones. */
    public void createSolverVariable(SolverCache cache) {
        // After the first call the variable is reset rather than replaced, so anything holding it
        // keeps the same object across solves; it stays null until the first call.
        if (solverVariable == null) {
            solverVariable = new SolverVariable(SolverVariable.VariableType.UNRESTRICTED, null);
        } else {
            solverVariable.reset();
        }
    }
}
