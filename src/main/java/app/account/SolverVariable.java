/*
 * A variable keeps two kinds of links to the solver's rows: rowIndex names the row it is pivot of,
 * and clientRows lists the rows it appears in as a term. When it becomes a pivot, addRowReference
 * substitutes its definition into those rows and empties the list. The pool reuses instances:
 * reset returns one to its fresh state, and init then gives it a type and a name.
 */
package app.account;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One unknown of the ConstraintSolver. While a row holds it as pivot its value is that row's
 * constant; otherwise it takes part in rows as a term and is 0 in the solution.
 */
public class SolverVariable {
    /** UNRESTRICTED may take any value; SLACK and ERROR stay at or above 0. */
    public enum VariableType {
        UNRESTRICTED, SLACK, ERROR
    }

    /** Numbers the unnamed variables of one row for toString; obtainRow starts it again. */
    private static int unnamedCount = 0;

    public int id = -1;
    /** Index of the row this variable is pivot of, -1 when none. */
    int rowIndex = -1;
    VariableType type;
    String name;
    public float computedValue;
    public float value;
    /** Error weight level, read by ConstraintRow.addError. */
    public int strength = 0;
    /**
     * Seven weights per variable; reset zeroes them all rather than allocating a new array.
     */
    float[] strengthVector = new float[7];
    /** Rows that hold this variable as a term, updated when it becomes a row's pivot. */
    private final ArrayList<ConstraintRow> clientRows = new ArrayList<>();

    public SolverVariable(VariableType type, String prefix) {
        this.type = type;
    }

    /**
     * The name comes from the prefix or from the counter: with no prefix, the first call after
     * resetCounter gives "u1" and the next gives "u2".
     */
    void init(VariableType type, String prefix) {
        this.type = type;
        this.name = prefix != null ? prefix : "u" + (++unnamedCount);
    }

    static void resetCounter() {
        unnamedCount = 0;
    }

    /**
     * Returns every per-solve field to its starting value so a pooled instance can be reused; type
     * and name are kept until the next init.
     */
    public void reset() {
        id = -1;
        rowIndex = -1;
        computedValue = 0;
        value = 0;
        strength = 0;
        Arrays.fill(strengthVector, 0);
        clientRows.clear();
    }

    void addClientRow(ConstraintRow row) {
        // The contains check keeps the list free of duplicates, at the cost of a linear scan per
        // call.
        if (!clientRows.contains(row)) {
            clientRows.add(row);
        }
    }

    void removeClientRow(ConstraintRow row) {
        clientRows.remove(row);
    }

    /**
     * The definition row now has this variable as pivot: every other row holding it as a term gets
     * the definition substituted in its place.
     */
    void addRowReference(ConstraintRow definition) {
        // Copying before clearing lets the loop walk the rows registered so far while the list
        // starts empty. The contains test is repeated because a listed row may no longer hold this
        // variable.
        ConstraintRow[] clients = clientRows.toArray(new ConstraintRow[0]);
        clientRows.clear();
        for (ConstraintRow row : clients) {
            if (row != definition && row.variables.contains(this)) {
                row.variables.substitute(this, definition);
            }
        }
    }

    @Override
    public String toString() {
        // With name "x" and id 3 this gives "x3"; before init the name is null, so an unused
        // instance prints "v-1".
        return (name != null ? name : "v") + id;
    }
}
