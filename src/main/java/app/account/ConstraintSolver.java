/*
 * Solves systems of linear constraints over float variables with a simplex tableau. Each
 * ConstraintRow expresses one pivot variable in terms of others; rows live in rows[0..rowCount),
 * and every variable is indexed by its id in cache.indexedVariables. Callers register anchors, add
 * constraints through the add methods, call solve, then read results with getRoundedValue. Solving
 * pivots the tableau and copies each row constant into its pivot variable. Arrays sized by
 * capacity grow together by doubling, and reset returns rows and variables to the cache pools so
 * the instance can be reused.
 */
package app.account;

import java.util.Arrays;
import java.util.HashMap;

public class ConstraintSolver {

    /**
     * Static, so one metrics object is shared by every solver; counters are only touched when it
     * is non-null.
     */
    public static SolverMetrics metrics = null;

    /**
     * Highest id handed out so far; ids start at 1, so slot 0 of indexedVariables stays unused.
     */
    int variableCount = 0;
    private HashMap<String, SolverVariable> variablesByName = null;
    /**
     * Shared size for rows, visited and indexedVariables. growCapacity doubles it, for example
     * from 32 to 64, and resets both limits to match.
     */
    private int capacity = 32;
    private int variableLimit = capacity;
    ConstraintRow[] rows = null;
    public boolean optimized = false;
    private boolean[] visited = new boolean[capacity];
    /**
     * Starts at 1 to count the unused slot 0, so it stays one above variableCount; loops over ids
     * run up to, but not including, this value.
     */
    int usedVariables = 1;
    int rowCount = 0;
    private int rowLimit = capacity;
    /**
     * poolCapacity is static and set at class load, before any instance exists. Because
     * newVariable doubles it, solvers created later start with the larger array.
     */
    private SolverVariable[] allVariables = new SolverVariable[poolCapacity];
    private int allVariableCount = 0;
    private ConstraintRow[] rowPool = new ConstraintRow[capacity];
    final SolverCache cache;
    private PivotStrategy strategy;
    /**
     * A ConstraintRow used as a PivotStrategy, so addConstraint can pivot on a single row's
     * objective apart from the main strategy.
     */
    private final PivotStrategy helper;

    public ConstraintSolver() {
        rows = new ConstraintRow[capacity];
        // The array is fresh here, so this only nulls slots; it matters again when reset reuses
        // the solver.
        releaseRows();
        cache = new SolverCache();
        strategy = new SimplexStrategy(cache);
        helper = new ConstraintRow(cache);
    }

    public static SolverMetrics getMetrics() {
        return metrics;
    }

    private void growCapacity() {
        capacity *= 2;
        // rows and indexedVariables are copied so existing entries survive. visited is reallocated
        // empty because runPivots clears it before every use.
        rows = Arrays.copyOf(rows, capacity);
        cache.indexedVariables = Arrays.copyOf(cache.indexedVariables, capacity);
        visited = new boolean[capacity];
        variableLimit = capacity;
        rowLimit = capacity;
        if (metrics != null) {
            metrics.growCount++;
            metrics.maxCapacity = Math.max(metrics.maxCapacity, capacity);
            metrics.maxCapacityCopy = metrics.maxCapacity;
        }
    }

    private void releaseRows() {
        // Walks the whole array, not just rowCount, so stale rows left past the live range also go
        // back to the pool.
        for (int i = 0; i < rows.length; i++) {
            ConstraintRow row = rows[i];
            if (row != null) {
                cache.rowCache.release(row);
            }
            rows[i] = null;
        }
    }

    /**
     * Order matters: variables are reset before being released to the pool, and rows are flagged
     * unsatisfied before releaseRows hands them back.
     */
    public void reset() {
        for (int i = 0; i < cache.indexedVariables.length; i++) {
            SolverVariable variable = cache.indexedVariables[i];
            if (variable != null) {
                variable.reset();
            }
        }
        cache.variableCache.releaseAll(allVariables, allVariableCount);
        allVariableCount = 0;
        Arrays.fill(cache.indexedVariables, null);
        if (variablesByName != null) {
            variablesByName.clear();
        }
        variableCount = 0;
        strategy.reset();
        usedVariables = 1;
        for (int i = 0; i < rowCount; i++) {
            rows[i].isSatisfied = false;
        }
        releaseRows();
        rowCount = 0;
    }

    /**
     * Returns null for a null anchor or one that is not an Anchor; otherwise the anchor's
     * variable, created through the cache on first use.
     */
    public SolverVariable addAnchor(Object anchor) {
        SolverVariable variable = null;
        if (anchor != null) {
            // Grows before any id is assigned, so the id written below always fits in
            // indexedVariables.
            if ((usedVariables + 1) >= variableLimit) {
                growCapacity();
            }
            if (anchor instanceof Anchor) {
                variable = ((Anchor) anchor).getSolverVariable();
                if (variable == null) {
                    ((Anchor) anchor).createSolverVariable(cache);
                    variable = ((Anchor) anchor).getSolverVariable();
                }
                // An id is treated as stale when it is unset, beyond the current count, or its
                // slot is empty, as after reset. Example: variableCount 3 and id -1 gives the
                // variable id 4 and makes usedVariables 5.
                if (variable.id == -1 || variable.id > variableCount || cache.indexedVariables[variable.id] == null) {
                    if (variable.id != -1) {
                        variable.reset();
                    }
                    variableCount++;
                    usedVariables++;
                    variable.id = variableCount;
                    variable.type = SolverVariable.VariableType.UNRESTRICTED;
                    cache.indexedVariables[variableCount] = variable;
                }
            }
        }
        return variable;
    }

    public ConstraintRow obtainRow() {
        // Pooled rows are cleared before reuse so no terms from an earlier constraint leak in.
        ConstraintRow row = cache.rowCache.acquire();
        if (row == null) {
            row = new ConstraintRow(cache);
        } else {
            row.clear();
        }
        SolverVariable.resetCounter();
        return row;
    }

    public SolverVariable createSlackVariable() {
        if (metrics != null) {
            metrics.slackCount++;
        }
        // Example: with usedVariables 31 and limit 32, capacity becomes 64 before id 31 is
        // written, one slot earlier than strictly required.
        if ((usedVariables + 1) >= variableLimit) {
            growCapacity();
        }
        SolverVariable slack = newVariable(SolverVariable.VariableType.SLACK, null);
        variableCount++;
        usedVariables++;
        slack.id = variableCount;
        cache.indexedVariables[variableCount] = slack;
        return slack;
    }

    /**
     * Identical to createSlackVariable except for the metrics counter; the variable is also typed
     * SLACK.
     */
    public SolverVariable createSurplusVariable() {
        if (metrics != null) {
            metrics.surplusCount++;
        }
        if ((usedVariables + 1) >= variableLimit) {
            growCapacity();
        }
        SolverVariable surplus = newVariable(SolverVariable.VariableType.SLACK, null);
        variableCount++;
        usedVariables++;
        surplus.id = variableCount;
        cache.indexedVariables[variableCount] = surplus;
        return surplus;
    }

    /**
     * Adds a bounded error term of strength 0, the weakest level.
     */
    private void initRow(ConstraintRow row) {
        row.setBoundedVariable(this, 0);
    }

    /**
     * Adds a fresh error variable of the given strength, with the given coefficient.
     */
    void addSingleError(ConstraintRow row, int coefficient, int strength) {
        row.addVariable(createErrorVariable(strength, null), coefficient);
    }

    public SolverVariable createErrorVariable(int strength, String debugName) {
        if (metrics != null) {
            metrics.errorCount++;
        }
        if ((usedVariables + 1) >= variableLimit) {
            growCapacity();
        }
        // Error variables also keep their strength and are registered with the strategy below, so
        // solving tries to minimise them.
        SolverVariable error = newVariable(SolverVariable.VariableType.ERROR, debugName);
        variableCount++;
        usedVariables++;
        error.id = variableCount;
        error.strength = strength;
        cache.indexedVariables[variableCount] = error;
        strategy.addError(error);
        return error;
    }

    private static int poolCapacity = 1000;

    /**
     * Every variable handed out is recorded in allVariables so reset can return it to the cache.
     * Once the array is full it grows to twice poolCapacity, e.g. from 1000 to 2000.
     */
    private SolverVariable newVariable(SolverVariable.VariableType type, String prefix) {
        SolverVariable variable = cache.variableCache.acquire();
        if (variable == null) {
            variable = new SolverVariable(type, prefix);
            variable.init(type, prefix);
        } else {
            variable.reset();
            variable.init(type, prefix);
        }
        if (allVariableCount >= allVariables.length) {
            poolCapacity *= 2;
            allVariables = Arrays.copyOf(allVariables, poolCapacity);
        }
        allVariables[allVariableCount++] = variable;
        return variable;
    }

    /**
     * Rounds by adding 0.5 and truncating: 12.4 gives 12 and 12.5 gives 13, while -1.7 gives -1
     * because truncation moves toward zero. An anchor with no variable yet yields 0.
     */
    public int getRoundedValue(Object anchor) {
        SolverVariable result = ((Anchor)anchor).getSolverVariable();
        return result != null ? (int)(result.value + 0.5f) : 0;
    }

    public void solve() throws Exception {
        if (metrics != null) {
            metrics.solveCount++;
        }
        // Without optimization, every solve runs the full pivoting pass.
        if (!optimized) {
            runSolver(strategy);
            return;
        }
        if (metrics != null) {
            metrics.optimizedSolveCount++;
        }
        // When every row is already resolved, only the values need to be copied out.
        boolean allDirty = true;
        for (int i = 0; i < rowCount; i++) {
            if (!rows[i].isDirty) {
                allDirty = false;
                break;
            }
        }
        if (!allDirty) {
            runSolver(strategy);
        } else {
            if (metrics != null) {
                metrics.dualSolveCount++;
            }
            updateVariableValues();
        }
    }

    /**
     * Order matters: the objective is first rewritten in terms of non-basic variables, then dual
     * pivots remove negative constants, then primal pivots optimise. Values are copied out only at
     * the end.
     */
    void runSolver(PivotStrategy strategy) throws Exception {
        if (metrics != null) {
            metrics.runSolverCount++;
            metrics.maxVariablesUsed = Math.max(metrics.maxVariablesUsed, usedVariables);
            metrics.maxRowsUsed = Math.max(metrics.maxRowsUsed, rowCount);
        }
        substituteRow((ConstraintRow) strategy);
        runDualPivots(strategy);
        runPivots(strategy, false);
        updateVariableValues();
    }

    /**
     * Replaces each basic variable in the row with its defining row. A row left with no variables
     * holds only a constant and is marked dirty.
     */
    private final void substituteRow(ConstraintRow row) {
        if (rowCount > 0) {
            row.variables.substituteInto(row, rows);
            if (row.variables.size == 0) {
                row.isDirty = true;
            }
        }
    }

    /**
     * A null row is ignored. A dirty row skips substitution and is appended as is, while an empty
     * row after substitution is dropped.
     */
    public void addConstraint(ConstraintRow row) {
        boolean added = true;
        if (row != null) {
            if (metrics != null) {
                metrics.addConstraintCount++;
                if (row.isDirty) {
                    metrics.addConstraintDirtyCount++;
                }
            }
            // Checks both the row and the variable limits, since a surplus variable and a new row
            // may both be added below.
            if ((rowCount + 1) >= rowLimit || (usedVariables + 1) >= variableLimit) {
                growCapacity();
            }
            if (!row.isDirty) {
                substituteRow(row);
                if (row.isEmpty()) {
                    return;
                }
                row.normalize();
                // When resolveRow returns true, the row goes in with a fresh surplus variable as
                // its pivot, and the helper pivots on that row alone.
                if (row.resolveRow(this)) {
                    SolverVariable extra = createSurplusVariable();
                    row.pivotVariable = extra;
                    addRow(row);
                    helper.initFromRow(row);
                    runPivots(helper, true);
                    // If the surplus variable ended up non-basic, the row's pivot is swapped for
                    // another variable where one is found. The row count is then decremented
                    // again, so the last added row is no longer counted.
                    if (extra.rowIndex == -1) {
                        if (row.pivotVariable == extra) {
                            SolverVariable replacement = row.pickPivot(extra);
                            if (replacement != null) {
                                if (metrics != null) {
                                    metrics.pivotCount++;
                                }
                                row.substitute(replacement);
                            }
                        }
                        if (!row.isDirty) {
                            row.pivotVariable.addRowReference(row);
                        }
                        rowCount--;
                    }
                } else {
                    added = false;
                }
                if (!row.isValid()) {
                    return;
                }
            } else {
                added = false;
            }
            // added is still true after the surplus path, which keeps that row from being appended
            // twice.
            if (!added) {
                addRow(row);
            }
        }
    }

    private final void addRow(ConstraintRow row) {
        // The slot can still hold a pooled row from an earlier pass; it is returned to the cache
        // before being overwritten.
        if (rows[rowCount] != null) {
            cache.rowCache.release(rows[rowCount]);
        }
        rows[rowCount] = row;
        // Requires a non-null pivotVariable; its rowIndex is what later code uses to find the row
        // that defines it.
        row.pivotVariable.rowIndex = rowCount;
        rowCount++;
        row.pivotVariable.addRowReference(row);
    }

    private final int runPivots(PivotStrategy strategy, boolean flag) {
        if (metrics != null) {
            metrics.pivotRunCount++;
        }
        boolean terminate = false;
        int i = 0;
        // Only ids below usedVariables are cleared, which is the range findPivot and the loop can
        // mark.
        for (i = 0; i < usedVariables; i++) {
            visited[i] = false;
        }
        i = 0;
        while (!terminate) {
            if (metrics != null) {
                metrics.pivotStepCount++;
            }
            i++;
            // Caps the loop at 2 * usedVariables steps, for example 19 pivot attempts when 10
            // variables are used.
            if (i >= usedVariables * 2) {
                break;
            }
            if (strategy.getPivotVariable() != null) {
                visited[strategy.getPivotVariable().id] = true;
            }
            SolverVariable pivot = strategy.findPivot(this, visited);
            if (pivot != null) {
                // A pivot proposed twice means the search is cycling, so it stops and returns the
                // step count.
                if (visited[pivot.id]) {
                    return i;
                }
                visited[pivot.id] = true;
            }
            if (pivot != null) {
                float minValue = Float.MAX_VALUE;
                int pivotRow = -1;
                // Ratio test over restricted, non-dirty rows that contain the pivot with a
                // negative coefficient; the smallest -constant/coeff wins. Example: constant 6
                // with coeff -2 gives 3 and beats constant 4 with coeff -1, which gives 4.
                for (int j = 0; j < rowCount; j++) {
                    ConstraintRow row = rows[j];
                    if (row.pivotVariable.type != SolverVariable.VariableType.UNRESTRICTED && !row.isDirty && row.hasVariable(pivot)) {
                        float coeff = row.variables.getCoefficient(pivot);
                        if (coeff < 0f) {
                            float ratio = -row.constant / coeff;
                            if (ratio < minValue) {
                                minValue = ratio;
                                pivotRow = j;
                            }
                        }
                    }
                }
                // When no row bounds the pivot, the search stops instead of pivoting.
                if (pivotRow > -1) {
                    ConstraintRow selected = rows[pivotRow];
                    selected.pivotVariable.rowIndex = -1;
                    if (metrics != null) {
                        metrics.pivotCount++;
                    }
                    selected.substitute(pivot);
                    selected.pivotVariable.rowIndex = pivotRow;
                    selected.pivotVariable.addRowReference(selected);
                } else {
                    terminate = true;
                }
            } else {
                terminate = true;
            }
        }
        return i;
    }

    private int runDualPivots(PivotStrategy strategy) throws Exception {
        boolean pendingDualCheck = false;
        // The dual phase runs only if some restricted row has a negative constant, which is an
        // infeasible value.
        for (int i = 0; i < rowCount; i++) {
            if (rows[i].pivotVariable.type != SolverVariable.VariableType.UNRESTRICTED
                && rows[i].constant < 0f) {
                pendingDualCheck = true;
                break;
            }
        }
        int iterations = 0;
        if (pendingDualCheck) {
            boolean endSearch = false;
            iterations = 0;
            while (!endSearch) {
                if (metrics != null) {
                    metrics.dualPivotStepCount++;
                }
                iterations++;
                float minPriority = Float.MAX_VALUE;
                int bestPriority = 0;
                int pivotRow = -1;
                int pivotCol = -1;
                for (int row = 0; row < rowCount; row++) {
                    ConstraintRow current = rows[row];
                    if (current.pivotVariable.type != SolverVariable.VariableType.UNRESTRICTED
                        && !current.isDirty && current.constant < 0f) {
                        // Only variables with a positive coefficient can raise the negative
                        // constant, so the rest are skipped.
                        for (int var = 1; var < usedVariables; var++) {
                            SolverVariable candidate = cache.indexedVariables[var];
                            float coeff = current.variables.getCoefficient(candidate);
                            if (coeff <= 0f) {
                                continue;
                            }
                            // A higher strength level always wins; within the same level the smaller ratio wins.
                            for (int priority = 0; priority < 7; priority++) {
                                float ratio = candidate.strengthVector[priority] / coeff;
                                if ((ratio < minPriority && priority == bestPriority)
                                    || priority > bestPriority) {
                                    minPriority = ratio;
                                    pivotRow = row;
                                    pivotCol = var;
                                    bestPriority = priority;
                                }
                            }
                        }
                    }
                }
                if (pivotRow != -1) {
                    ConstraintRow selected = rows[pivotRow];
                    selected.pivotVariable.rowIndex = -1;
                    if (metrics != null) {
                        metrics.pivotCount++;
                    }
                    selected.substitute(cache.indexedVariables[pivotCol]);
                    selected.pivotVariable.rowIndex = pivotRow;
                    selected.pivotVariable.addRowReference(selected);
                } else {
                    endSearch = true;
                }
                // Caps the dual phase at usedVariables / 2 rounds plus one, for example 6 rounds
                // when 10 variables are used.
                if (iterations > usedVariables / 2) {
                    endSearch = true;
                }
            }
        }
        return iterations;
    }

    /**
     * Only basic variables get a value here; non-basic ones keep whatever value they held before.
     */
    private void updateVariableValues() {
        for (int i = 0; i < rowCount; i++) {
            ConstraintRow row = rows[i];
            row.pivotVariable.value = row.constant;
        }
    }

    public SolverCache getCache() {
        return cache;
    }

    public void addGreaterEqual(SolverVariable a, SolverVariable b, int margin, int strength) {
        ConstraintRow row = obtainRow();
        SolverVariable slack = createSlackVariable();
        slack.strength = 0;
        row.setGreaterEqualRelation(a, b, slack, margin);
        // Strength 6 makes the inequality hard, with no error term. Otherwise the error
        // coefficient is the slack's coefficient negated and truncated, for example 1.0 gives -1.
        if (strength != 6) {
            addSingleError(row, (int)(row.variables.getCoefficient(slack) * -1f), strength);
        }
        addConstraint(row);
    }

    public void addGreaterEqualOptional(SolverVariable a, SolverVariable b, boolean optional) {
        ConstraintRow row = obtainRow();
        SolverVariable slack = createSlackVariable();
        slack.strength = 0;
        row.setGreaterEqualRelation(a, b, slack, 0);
        // Only an optional inequality gets an error term, and it uses fixed strength 1.
        if (optional) {
            addSingleError(row, (int)(row.variables.getCoefficient(slack) * -1f), 1);
        }
        addConstraint(row);
    }

    public void addLessEqual(SolverVariable a, SolverVariable b, int margin, int strength) {
        ConstraintRow row = obtainRow();
        SolverVariable slack = createSlackVariable();
        slack.strength = 0;
        row.setLessEqualRelation(a, b, slack, margin);
        if (strength != 6) {
            addSingleError(row, (int)(row.variables.getCoefficient(slack) * -1f), strength);
        }
        addConstraint(row);
    }

    public void addLessEqualOptional(SolverVariable a, SolverVariable b, boolean optional) {
        ConstraintRow row = obtainRow();
        SolverVariable slack = createSlackVariable();
        slack.strength = 0;
        row.setLessEqualRelation(a, b, slack, 0);
        if (optional) {
            addSingleError(row, (int)(row.variables.getCoefficient(slack) * -1f), 1);
        }
        addConstraint(row);
    }

    public void addRatioConstraint(SolverVariable left, SolverVariable a, int leftConst,
                                   float ratio, SolverVariable right, SolverVariable b, int rightConst, int strength) {
        ConstraintRow row = obtainRow();
        row.setRatioEquality(left, a, leftConst, ratio, right, b, rightConst);
        // As with the inequalities, strength 6 leaves the equality hard; any other strength adds a
        // bounded error variable.
        if (strength != 6) {
            row.setBoundedVariable(this, strength);
        }
        addConstraint(row);
    }

    public void addDimensionRatio(SolverVariable left, SolverVariable a, SolverVariable right,
                                  SolverVariable b, float ratio, int strength) {
        ConstraintRow row = obtainRow();
        row.setDifference(left, a, right, b, ratio);
        if (strength != 6) {
            row.setBoundedVariable(this, strength);
        }
        addConstraint(row);
    }

    /**
     * The row is returned so callers can keep a handle on it after it has been added.
     */
    public ConstraintRow addEquality(SolverVariable left, SolverVariable right, int constant, int strength) {
        ConstraintRow row = obtainRow();
        row.setEquality(left, right, constant);
        if (strength != 6) {
            row.setBoundedVariable(this, strength);
        }
        addConstraint(row);
        return row;
    }

    public void addConstantEquality(SolverVariable variable, int constant) {
        // Four cases. A basic variable whose row is constant-only is marked dirty and given the
        // new constant. A basic variable with other terms gets a separate single-variable row. A
        // dirty row just has its constant overwritten. A non-basic variable gets a new pivot row.
        int rowIndex = variable.rowIndex;
        if (variable.rowIndex != -1) {
            ConstraintRow row = rows[rowIndex];
            if (!row.isDirty) {
                if (row.variables.size == 0) {
                    row.isDirty = true;
                    row.constant = constant;
                } else {
                    ConstraintRow single = obtainRow();
                    single.setSingle(variable, constant);
                    addConstraint(single);
                }
            } else {
                row.constant = constant;
            }
        } else {
            ConstraintRow row = obtainRow();
            row.setPivot(variable, constant);
            addConstraint(row);
        }
    }

    /**
     * Builds but does not add the row; with allowError, a strength-0 error term is attached before
     * the weighted sum is set.
     */
    public static ConstraintRow createRatioRow(ConstraintSolver solver, SolverVariable a,
                                               SolverVariable b, SolverVariable c, float ratio, boolean allowError) {
        ConstraintRow row = solver.obtainRow();
        if (allowError) {
            solver.initRow(row);
        }
        return row.setWeightedSum(a, b, c, ratio);
    }

    /**
     * Chooses pivots for runPivots: getPivotVariable is marked visited before findPivot proposes
     * the entering variable, and addError feeds error variables into the objective.
     */
    interface PivotStrategy {
        void addError(SolverVariable error);
        SolverVariable findPivot(ConstraintSolver solver, boolean[] visited);
        void initFromRow(PivotStrategy other);
        void reset();
        SolverVariable getPivotVariable();
    }

    /**
     * Registers all eight edge anchors, then adds one vertical and one horizontal row. The angle
     * is in radians: angle 0 with margin 10 gives a vertical offset of 0 and a horizontal offset
     * of 10.
     */
    public void addCenterConstraint(ConstraintWidget widget, ConstraintWidget target,
                                    float angle, int margin) {
        SolverVariable left = addAnchor(widget.getAnchor(Anchor.Side.LEFT));
        SolverVariable top = addAnchor(widget.getAnchor(Anchor.Side.TOP));
        SolverVariable right = addAnchor(widget.getAnchor(Anchor.Side.RIGHT));
        SolverVariable bottom = addAnchor(widget.getAnchor(Anchor.Side.BOTTOM));
        SolverVariable targetLeft = addAnchor(target.getAnchor(Anchor.Side.LEFT));
        SolverVariable targetTop = addAnchor(target.getAnchor(Anchor.Side.TOP));
        SolverVariable targetRight = addAnchor(target.getAnchor(Anchor.Side.RIGHT));
        SolverVariable targetBottom = addAnchor(target.getAnchor(Anchor.Side.BOTTOM));
        ConstraintRow row = obtainRow();
        row.setAverage(top, bottom, targetTop, targetBottom, (float)(Math.sin(angle) * margin));
        addConstraint(row);
        row = obtainRow();
        row.setAverage(left, right, targetLeft, targetRight, (float)(Math.cos(angle) * margin));
        addConstraint(row);
    }
}
