/*
 * Holds one row of a linear constraint solver: a pivot variable, a constant and weighted terms
 * kept in RowVariables. Several builders fill the constant and coefficients for a relation,
 * flipping every sign when the margin is negative so the constant holds its absolute value;
 * normalize does the same for other rows. The solver picks a variable through findPivot or
 * resolveRow and calls substitute, which pulls that variable out of the terms and rescales by its
 * negated coefficient. Through PivotStrategy the solver can also copy terms in, add weighted error
 * terms and reset the row.
 */
package app.account;

public class ConstraintRow implements ConstraintSolver.PivotStrategy {
    /**
     * Null until setPivot or substitute assigns it; isValid and isEmpty treat null as no pivot,
     * and toReadableString prints it as 0.
     */
    SolverVariable pivotVariable = null;
    float constant = 0f;
    boolean isSatisfied = false;
    /**
     * Set by setPivot and by resolveRow when no terms are left; clear resets it, reset leaves it.
     */
    boolean isDirty = false;
    public final RowVariables variables;

    public ConstraintRow(SolverCache cache) {
        variables = new RowVariables(this, cache);
    }

    /**
     * A restricted pivot also needs a constant of at least 0. Example: constant -2 passes only for
     * an UNRESTRICTED pivot.
     */
    boolean isValid() {
        return pivotVariable != null && (pivotVariable.type == SolverVariable.VariableType.UNRESTRICTED || !(constant < 0));
    }

    @Override
    public String toString() {
        return toReadableString();
    }

    /**
     * Example: pivot x, constant 3 and terms y -1, z 2 give "x = 3.0 - y + 2.0 z".
     */
    String toReadableString() {
        String s = "";
        s += (pivotVariable == null) ? "" + "0" : "" + pivotVariable;
        s += " = ";
        boolean addedVariable = false;
        if (constant != 0) {
            s += constant;
            addedVariable = true;
        }
        int count = variables.size;
        for (int i = 0; i < count; i++) {
            SolverVariable v = variables.getVariable(i);
            // Null slots and zero coefficients are skipped, so they never print.
            if (v == null) {
                continue;
            }
            float amount = variables.getVariableValue(i);
            if (amount == 0) {
                continue;
            }
            String name = v.toString();
            // The first printed term gets a bare "- " when negative and nothing when positive;
            // later terms get " + " or " - ". The sign moves into the text and the amount is made
            // positive.
            if (!addedVariable) {
                if (amount < 0) {
                    s += "- ";
                    amount *= -1;
                }
            } else {
                if (amount > 0) {
                    s += " + ";
                } else {
                    s += " - ";
                    amount *= -1;
                }
            }

            if (amount == 1) {
                s += name;
            } else {
                s += amount + " " + name;
            }
            addedVariable = true;
        }
        // With no constant and no printed terms the right side reads 0.0, so a cleared row prints
        // "0 = 0.0".
        if (!addedVariable) {
            s += "0.0";
        }
        return s;
    }

    public void clear() {
        pivotVariable = null;
        variables.clear();
        constant = 0;
        isDirty = false;
    }

    boolean hasVariable(SolverVariable v) {
        return variables.contains(v);
    }

    /**
     * Existing terms are kept; the constant is also written into v.computedValue.
     */
    ConstraintRow setPivot(SolverVariable v, int constant) {
        pivotVariable = v;
        v.computedValue = constant;
        this.constant = constant;
        isDirty = true;
        return this;
    }

    /**
     * Value 5 gives constant 5 and v -1; value -5 gives constant 5 and v +1. The pivot is not set.
     */
    public ConstraintRow setSingle(SolverVariable v, int value) {
        if (value < 0) {
            constant = value * -1;
            variables.add(v, 1);
        } else {
            constant = value;
            variables.add(v, -1);
        }
        return this;
    }

    public ConstraintRow setEquality(SolverVariable variableA, SolverVariable variableB, int margin) {
        boolean inverse = false;
        // With margin 0, the constant is left as it was and the non-flipped signs are used.
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                inverse = true;
            }
            constant = margin;
        }
        // Example: margin -4 gives constant 4, A +1, B -1. margin 4 gives constant 4, A -1, B +1.
        if (!inverse) {
            variables.add(variableA, -1);
            variables.add(variableB, 1);
        } else {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
        }
        return this;
    }

    ConstraintRow addVariable(SolverVariable variable, int coefficient) {
        variables.add(variable, coefficient);
        return this;
    }

    /**
     * Adds the two variables from solver.createErrorVariable, ep with +1 and em with -1; the
     * constant is untouched.
     */
    public ConstraintRow setBoundedVariable(ConstraintSolver solver, int value) {
        variables.add(solver.createErrorVariable(value, "ep"), 1);
        variables.add(solver.createErrorVariable(value, "em"), -1);
        return this;
    }

    /**
     * C takes B's sign: value 3 gives constant 3 and A -1, B +1, C +1, and value -3 gives A +1, B
     * -1, C -1. With value 0 the constant keeps its earlier value.
     */
    public ConstraintRow setGreaterEqualRelation(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, int value) {
        boolean inverse = false;
        if (value != 0) {
            if (value < 0) {
                value *= -1;
                inverse = true;
            }
            constant = value;
        }
        if (!inverse) {
            variables.add(variableA, -1);
            variables.add(variableB, 1);
            variables.add(variableC, 1);
        } else {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
            variables.add(variableC, -1);
        }
        return this;
    }

    /**
     * Same as setGreaterEqualRelation except C takes the sign opposite to B: margin 3 gives A -1,
     * B +1, C -1.
     */
    public ConstraintRow setLessEqualRelation(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, int margin) {
        boolean inverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                inverse = true;
            }
            constant = margin;
        }
        if (!inverse) {
            variables.add(variableA, -1);
            variables.add(variableB, 1);
            variables.add(variableC, -1);
        } else {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
            variables.add(variableC, 1);
        }
        return this;
    }

    public ConstraintRow setDoubleBound
            (
                    float marginMax,
                    float width,
                    float margin,
                    SolverVariable variableA,
                    SolverVariable variableB,
                    SolverVariable variableC,
                    SolverVariable variableD
            )
    {
        // Cases are tested in order: width 0 is caught before any division by width, and margin 0
        // before dividing by newRatio.
        constant = 0;
        if (width == 0 || marginMax == margin) {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
            variables.add(variableD, 1);
            variables.add(variableC, -1);
        } else if (marginMax == 0) {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
        } else if (margin == 0) {
            variables.add(variableC, 1);
            variables.add(variableD, -1);
        } else {
            // The width cancels, so hwRatio ends as marginMax / margin. Example: marginMax 10,
            // margin 5, width 20 give 0.5 / 0.25 = 2, so D gets +2 and C gets -2.
            float hwRatio = marginMax / width;
            float newRatio = margin / width;
            hwRatio = hwRatio / newRatio;

            variables.add(variableA, 1);
            variables.add(variableB, -1);
            variables.add(variableD, hwRatio);
            variables.add(variableC, -hwRatio);
        }
        return this;
    }

    ConstraintRow setRatioEquality(SolverVariable parentA, SolverVariable variableA, int parentMarginA, float ratio, SolverVariable variableB, SolverVariable variableC, int parentMarginB) {
        // Cases are tested in order. When A and B are the same variable the row is parentA + C -
        // 2A, and ratio and margins are ignored.
        if (variableA == variableB) {
            variables.add(parentA, 1);
            variables.add(variableC, 1);
            variables.add(variableA, -2);
        } else if (ratio == 0.5f) {
            // Same terms as the general case at ratio 0.5, scaled by 2. The constant is set only
            // when a margin is positive; otherwise its earlier value stays.
            variables.add(parentA, 1);
            variables.add(variableA, -1);
            variables.add(variableB, -1);
            variables.add(variableC, 1);
            if (parentMarginA > 0 || parentMarginB > 0) {
                constant = -parentMarginA + parentMarginB;
            }
        } else if (ratio <= 0.0f) {
            // At or below 0 only -parentA + A remains with constant marginA; at or above 1 only -B
            // + C remains with constant marginB.
            variables.add(parentA, -1);
            variables.add(variableA, 1);
            constant = parentMarginA;
        } else if (ratio >= 1.0f) {
            variables.add(variableB, -1);
            variables.add(variableC, 1);
            constant = parentMarginB;
        } else {
            // Example: ratio 0.25, marginA 8, marginB 4 give parentA 0.75, A -0.75, B -0.25, C
            // 0.25 and constant -8 * 0.75 + 4 * 0.25 = -5.
            variables.add(parentA, (1 - ratio) * 1);
            variables.add(variableA, (1 - ratio) * (-1));
            variables.add(variableB, (-1) * ratio);
            variables.add(variableC, 1 * ratio);

            if (parentMarginA > 0 || parentMarginB > 0) {
                constant = (-parentMarginA) * (1 - ratio) + parentMarginB * ratio;
            }
        }
        return this;
    }

    /**
     * Terms -A + (1 - ratio) B + ratio C; ratio 0.3 gives B 0.7 and C 0.3. The constant is not
     * changed.
     */
    ConstraintRow setWeightedSum(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, float ratio) {
        variables.add(variableA, -1);
        variables.add(variableB, 1 - ratio);
        variables.add(variableC, ratio);
        return this;
    }

    /**
     * Terms -A + B + ratio C - ratio D; the constant is not changed.
     */
    public ConstraintRow setDifference(
            SolverVariable variableA,
            SolverVariable variableB,
            SolverVariable variableC,
            SolverVariable variableD,
            float ratio)
    {
        variables.add(variableA, -1);
        variables.add(variableB, 1);
        variables.add(variableC, ratio);
        variables.add(variableD, -ratio);
        return this;
    }

    /**
     * C and D weigh +0.5, A and B -0.5, and the constant is overwritten with -ratio.
     */
    public ConstraintRow setAverage(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, SolverVariable variableD, float ratio) {
        variables.add(variableC, 0.5f);
        variables.add(variableD, 0.5f);
        variables.add(variableA, -0.5f);
        variables.add(variableB, -0.5f);
        constant = -ratio;
        return this;
    }

    /**
     * A row with a constant of 0 or more is left untouched; otherwise the constant's sign flips
     * and variables.invert is called.
     */
    void normalize() {
        if (constant < 0) {
            constant *= -1;
            variables.invert();
        }
    }

    /**
     * Returns true when variables.findEntering finds no candidate; otherwise it substitutes the
     * candidate and returns false.
     */
    boolean resolveRow(ConstraintSolver linearSolver) {
        boolean noPivotFound = false;
        SolverVariable pivotCandidate = variables.findEntering(linearSolver);
        if (pivotCandidate == null) {
            noPivotFound = true;
        } else {
            substitute(pivotCandidate);
        }
        if (variables.size == 0) {
            isDirty = true;
        }
        return noPivotFound;
    }

    SolverVariable pickPivot(SolverVariable exclude) {
        return variables.pickVariable(null, exclude);
    }

    /**
     * Any old pivot goes back into the terms with coefficient -1 before the new one is pulled out.
     * Example: constant 6 with terms x -2, y 1 and substitute(x) give amount 2, constant 3, and
     * variables.scale(2). An amount of exactly 1 returns before any rescaling.
     */
    void substitute(SolverVariable newPivot) {
        if (pivotVariable != null) {
            variables.add(pivotVariable, -1);
            pivotVariable = null;
        }
        float amount = variables.removeAndGetCoefficient(newPivot, true) * -1;
        pivotVariable = newPivot;
        if (amount == 1) {
            return;
        }
        constant = constant / amount;
        variables.scale(amount);
    }

    public boolean isEmpty() {
        return pivotVariable == null && constant == 0 && variables.size == 0;
    }

    @Override
    public SolverVariable findPivot(ConstraintSolver solver, boolean[] visited) {
        // Skips variables marked in visited; pickPivot instead passes one variable to exclude.
        return variables.pickVariable(visited, null);
    }

    @Override
    public void initFromRow(ConstraintSolver.PivotStrategy other) {
        // Any other strategy type leaves this row unchanged. Only terms are copied, through put;
        // the pivot is cleared and this row's constant is kept.
        if (other instanceof ConstraintRow) {
            ConstraintRow source = (ConstraintRow) other;
            pivotVariable = null;
            variables.clear();
            for (int i = 0; i < source.variables.size; i++) {
                SolverVariable v = source.variables.getVariable(i);
                float value = source.variables.getVariableValue(i);
                this.variables.put(v, value, true);
            }
        }
    }

    @Override
    public void addError(SolverVariable error) {
        float weight = 1f;
        // The weight grows by 1000 per strength step, so strengths 1 to 5 give 1, 1e3, 1e6, 1e9
        // and 1e12 and higher strengths dominate. Any other value weighs 1.
        if (error.strength == 1) {
            weight = 1f;
        } else if (error.strength == 2) {
            weight = 1000f;
        } else if (error.strength == 3) {
            weight = 1000000f;
        } else if (error.strength == 4) {
            weight = 1000000000f;
        } else if (error.strength == 5) {
            weight = 1000000000000f;
        }
        variables.add(error, weight);
    }

    @Override
    public void reset() {
        variables.clear();
        pivotVariable = null;
        constant = 0;
    }

    @Override
    public SolverVariable getPivotVariable() {
        return pivotVariable;
    }
}
