/*
 * Tests the linear constraint solver. Widget anchors become solver variables, constant equalities
 * and inequalities become rows, and solve assigns values that are read back with getRoundedValue.
 * Further tests check that a solver keeps numbering its own variables after another solver has
 * created many, and that a barrier lands on the outermost edge of its widgets, both through the
 * solver and through direct resolution.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import testsupport.AppTestBase;

public class ConstraintSolverTest extends AppTestBase {

    @Test
    public void solvesEqualityWithInequality() throws Exception {
        ConstraintSolver solver = new ConstraintSolver();
        ConstraintWidget box = new ConstraintWidget();
        SolverVariable left = solver.addAnchor(box.left);
        SolverVariable right = solver.addAnchor(box.right);
        solver.addConstantEquality(left, 20);
        // This adds right >= left + 30. With left fixed at 20, the solver gives right 50, the
        // smallest value allowed.
        solver.addGreaterEqual(right, left, 30, 6);
        solver.solve();
        assertEquals(20, solver.getRoundedValue(box.left));
        assertEquals(50, solver.getRoundedValue(box.right));
    }

    @Test
    public void unsatisfiableConstraintIsLeftUnmet() throws Exception {
        ConstraintSolver solver = new ConstraintSolver();
        ConstraintWidget box = new ConstraintWidget();
        SolverVariable left = solver.addAnchor(box.left);
        SolverVariable right = solver.addAnchor(box.right);
        solver.addConstantEquality(left, 20);
        solver.addGreaterEqual(right, left, 30, 6);
        // right <= left + 10 can't hold beside right >= left + 30: the row rests on a surplus
        // variable carrying the 20 it misses, and the earlier constraints keep their values.
        solver.addLessEqual(right, left, 10, 6);
        solver.solve();
        assertEquals(50, solver.getRoundedValue(box.right));
        // The conflicting row is the last one added. Its pivot is the surplus variable, whose
        // value is 50 - (20 + 10) = 20.
        ConstraintRow conflict = solver.rows[solver.rowCount - 1];
        assertEquals(SolverVariable.VariableType.SLACK, conflict.pivotVariable.type);
        assertEquals(20f, conflict.pivotVariable.value, 0.001f);
    }

    @Test
    public void anOlderSolverKeepsTakingVariablesAfterANewerOneGrewThePool() {
        ConstraintSolver older = new ConstraintSolver();
        ConstraintSolver newer = new ConstraintSolver();
        // newer creates 1500 variables first. older then creates its own 1500, and the last one
        // must still get id 1500, so each solver counts ids from 1 regardless of the other
        // solver's growth.
        for (int i = 0; i < 1500; i++) {
            newer.createSlackVariable();
        }
        SolverVariable last = null;
        for (int i = 0; i < 1500; i++) {
            last = older.createSlackVariable();
        }
        assertEquals(1500, last.id);
    }

    @Test
    public void barrierFollowsOutermostWidget() throws Exception {
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        ConstraintWidget first = new ConstraintWidget();
        ConstraintWidget second = new ConstraintWidget();
        Barrier barrier = new Barrier();
        first.parent = parent;
        second.parent = parent;
        barrier.parent = parent;
        barrier.widgets = new ConstraintWidget[] {first, second};
        barrier.widgetsCount = 2;
        // With this orientation the barrier takes the largest right edge of its widgets, max(200,
        // 500) = 500, and both of its anchors end up there.
        barrier.setOrientation(1);

        ConstraintSolver solver = new ConstraintSolver();
        solver.addConstantEquality(solver.addAnchor(parent.left), 0);
        solver.addConstantEquality(solver.addAnchor(parent.right), 1000);
        solver.addConstantEquality(solver.addAnchor(first.right), 200);
        solver.addConstantEquality(solver.addAnchor(second.right), 500);
        barrier.addToSolver(solver);
        solver.solve();
        assertEquals(500, solver.getRoundedValue(barrier.right));
        assertEquals(500, solver.getRoundedValue(barrier.left));

        // the same barrier resolved directly, without the solver
        barrier.resolveAnchors(0);
        first.right.getResolutionNode().resolve(null, 200);
        second.right.getResolutionNode().resolve(null, 500);
        barrier.resolveBarrier();
        assertEquals(500f, barrier.right.getResolutionNode().resolvedOffset, 0f);
        assertEquals(500f, barrier.left.getResolutionNode().resolvedOffset, 0f);
    }
}
