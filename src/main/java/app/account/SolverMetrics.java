/*
 * Plain public counters with no logic of their own. The solver writes and reads the fields
 * directly, nothing here resets them, and a new instance starts every count at zero.
 */
package app.account;

/**
 * Counters of the solver's work, filled while ConstraintSolver.metrics is set. resolvedBarriers
 * counts the barriers resolved directly.
 */
public class SolverMetrics {
    public long resolvedBarriers;
    public long growCount;
    public long maxCapacity;
    public long maxCapacityCopy;
    public long slackCount;
    public long surplusCount;
    public long errorCount;
    public long solveCount;
    public long optimizedSolveCount;
    public long dualSolveCount;
    public long runSolverCount;
    public long maxVariablesUsed;
    public long maxRowsUsed;
    public long addConstraintCount;
    public long addConstraintDirtyCount;
    public long pivotRunCount;
    public long pivotStepCount;
    public long pivotCount;
    public long dualPivotStepCount;
}
