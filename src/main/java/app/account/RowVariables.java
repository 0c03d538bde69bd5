/*
 * Stores a constraint row's linear terms in two parallel arrays, terms and coefficients, whose
 * first size slots are live and kept in insertion order. Every insertion or deletion goes through
 * put or removeAt. put keeps each SolverVariable's client-row list in step, so the variable knows
 * which rows hold it. Simplex steps use findEntering and pickVariable to choose pivots, and
 * substitute or substituteInto to eliminate a pivot by splicing in the row that defines it.
 */
package app.account;

import java.util.Arrays;

/**
 * The terms of one ConstraintRow: variables with their coefficients, in the order they were
 * added. A coefficient that reaches 0 removes its term.
 */
public class RowVariables {
    /**
     * Coefficients whose magnitude falls under this count as zero and their term is dropped. For
     * example, 0.5 plus -0.4995 leaves 0.0005, so the term is removed.
     */
    private static final float EPSILON = 0.001f;

    private final ConstraintRow row;
    /**
     * Both arrays start with room for 8 terms, and put doubles them together when they fill, so
     * they always have the same length.
     */
    private SolverVariable[] terms = new SolverVariable[8];
    private float[] coefficients = new float[8];
    /**
     * Number of live terms; slots at and above it are null.
     */
    int size = 0;

    public RowVariables(ConstraintRow row, SolverCache cache) {
        this.row = row;
    }

    SolverVariable getVariable(int index) {
        return terms[index];
    }

    float getVariableValue(int index) {
        return coefficients[index];
    }

    private int indexOf(SolverVariable variable) {
        for (int i = 0; i < size; i++) {
            if (terms[i] == variable) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        // Each variable also forgets this row, so a cleared row is no longer updated when one of
        // its former variables is pivoted.
        for (int i = 0; i < size; i++) {
            terms[i].removeClientRow(row);
            terms[i] = null;
        }
        size = 0;
    }

    boolean contains(SolverVariable variable) {
        return indexOf(variable) != -1;
    }

    float getCoefficient(SolverVariable variable) {
        int index = indexOf(variable);
        return index == -1 ? 0f : coefficients[index];
    }

    /** Adds to the variable's coefficient. */
    void add(SolverVariable variable, float value) {
        int index = indexOf(variable);
        put(variable, index == -1 ? value : coefficients[index] + value, true);
    }

    /**
     * Sets the variable's coefficient; with track the row is told to the variable, so it is
     * updated when the variable becomes a pivot.
     */
    void put(SolverVariable variable, float value, boolean track) {
        int index = indexOf(variable);
        // This removal path untracks the variable whatever track says.
        if (Math.abs(value) < EPSILON) {
            if (index != -1) {
                removeAt(index);
                variable.removeClientRow(row);
            }
            return;
        }
        if (index == -1) {
            // Only a new term can overflow the arrays; updating an existing one reuses its slot.
            if (size == terms.length) {
                terms = Arrays.copyOf(terms, size * 2);
                coefficients = Arrays.copyOf(coefficients, size * 2);
            }
            index = size++;
            terms[index] = variable;
        }
        coefficients[index] = value;
        // With track false the term is stored but the variable is not told of the row.
        if (track) {
            variable.addClientRow(row);
        }
    }

    private void removeAt(int index) {
        size--;
        // The later terms shift one slot left to keep insertion order, and the freed slot is
        // nulled so it no longer holds the variable.
        System.arraycopy(terms, index + 1, terms, index, size - index);
        System.arraycopy(coefficients, index + 1, coefficients, index, size - index);
        terms[size] = null;
    }

    /** Removes the term and returns its coefficient (0 when absent); untrack also forgets the row in the variable. */
    float removeAndGetCoefficient(SolverVariable variable, boolean untrack) {
        int index = indexOf(variable);
        if (index == -1) {
            return 0f;
        }
        float coefficient = coefficients[index];
        removeAt(index);
        if (untrack) {
            variable.removeClientRow(row);
        }
        return coefficient;
    }

    void invert() {
        for (int i = 0; i < size; i++) {
            coefficients[i] *= -1;
        }
    }

    /** Divides every coefficient by the amount. */
    void scale(float amount) {
        for (int i = 0; i < size; i++) {
            // An amount of 0 makes every coefficient infinite or NaN.
            coefficients[i] /= amount;
        }
    }

    /**
     * The variable that can become pivot of the row: an unrestricted one, else a restricted one
     * with a negative coefficient, so that the row's constant stays at or above 0. Null when none.
     */
    SolverVariable findEntering(ConstraintSolver solver) {
        SolverVariable restricted = null;
        for (int i = 0; i < size; i++) {
            // The first unrestricted term in insertion order wins at once, whatever its
            // coefficient. Otherwise the first restricted term with a negative coefficient is
            // kept.
            if (terms[i].type == SolverVariable.VariableType.UNRESTRICTED) {
                return terms[i];
            }
            if (restricted == null && coefficients[i] < 0) {
                restricted = terms[i];
            }
        }
        return restricted;
    }

    /**
     * The restricted variable with the most negative coefficient, leaving out visited ones and the
     * excluded one: raising it lowers the row. Null when none.
     */
    SolverVariable pickVariable(boolean[] visited, SolverVariable exclude) {
        SolverVariable best = null;
        // Starting from 0 means only negative coefficients qualify; on a tie the earlier term
        // stays.
        float bestValue = 0f;
        for (int i = 0; i < size; i++) {
            SolverVariable variable = terms[i];
            if (variable == exclude || variable.type == SolverVariable.VariableType.UNRESTRICTED
                    || (visited != null && visited[variable.id])) {
                continue;
            }
            if (coefficients[i] < bestValue) {
                bestValue = coefficients[i];
                best = variable;
            }
        }
        return best;
    }

    /** Replaces the term of the variable with the definition row's constant and terms. */
    void substitute(SolverVariable variable, ConstraintRow definition) {
        float coefficient = removeAndGetCoefficient(variable, true);
        // The row holds c·v and v equals the definition's constant plus its terms, so c times the
        // definition is added. With 2·x and x = 3 + y - 0.5z, the constant grows by 6, y gains 2
        // and z gains -1. add drops any sum that cancels below EPSILON.
        row.constant += coefficient * definition.constant;
        for (int i = 0; i < definition.variables.size; i++) {
            add(definition.variables.terms[i], coefficient * definition.variables.coefficients[i]);
        }
    }

    /** Replaces each term whose variable is pivot of one of the rows with that row's definition. */
    void substituteInto(ConstraintRow target, ConstraintRow[] rows) {
        for (int i = 0; i < size; i++) {
            SolverVariable variable = terms[i];
            // A rowIndex of -1 means the variable pivots no row; the pivotVariable check skips a
            // row index that no longer matches.
            int index = variable.rowIndex;
            if (index != -1 && index < rows.length && rows[index] != null
                    && rows[index] != target && rows[index].pivotVariable == variable) {
                substitute(variable, rows[index]);
                // Substitution shifted and extended the arrays, and the new terms may themselves
                // be pivots, so the scan restarts from the first term.
                i = -1;
            }
        }
    }
}
