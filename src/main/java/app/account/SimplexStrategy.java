/*
 * Adds no members to ConstraintRow; its constructor passes the given SolverCache straight to the
 * superclass.
 */
package app.account;

/**
 * The solver's objective row: the weighted sum of the error variables, which the solver's primal
 * pivots bring as low as the constraints allow.
 */
public class SimplexStrategy extends ConstraintRow {
    public SimplexStrategy(SolverCache cache) {
        super(cache);
    }
}
