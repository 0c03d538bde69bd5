package app.account;

import java.util.ArrayList;

/**
 * A helper that places itself at the outermost edge of its referenced widgets.
 */
public class Barrier extends Helper {
    /**
     * 0 left, 1 right, 2 top, 3 bottom
     */
    private int orientation = 0;
    /**
     * Filled by resolveAnchors and read by resolveBarrier, so resolveBarrier sees only nodes from
     * the last resolveAnchors call. Also cleared by reset.
     */
    private ArrayList<ResolutionNode> referencedAnchors = new ArrayList<>(4);
    private boolean includeAll = true;

    @Override
    public boolean isSolvable() {
        return true;
    }

    /**
     * Define the orientation of the barrier
     *
     * @param orientation 0 (left), 1 (right), 2 (top) or 3 (bottom)
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Define if the barrier accounts for all its linked objects or only for those whose d() is true.
     *
     * @param includeAll true to include all links, false to include only linked objects whose d() is true
     */
    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    @Override
    public void reset() {
        super.reset();
        referencedAnchors.clear();
    }

    @Override
    public void resolveAnchors(int frameId) {
        if (B == null) {
            return;
        }
        // B is cast to ConstraintWidgetContainer, so a non-null B must be one. Nothing is resolved
        // unless its u(2) returns true.
        if (!((ConstraintWidgetContainer) B).u(2)) {
            return;
        }
        ResolutionNode influenceNode = null;
        // An orientation outside 0 to 3 returns before any node is touched.
        switch (orientation) {
            case 0:
                influenceNode = s.d();
                break;
            case 1:
                influenceNode = u.d();
                break;
            case 2:
                influenceNode = q.d();
                break;
            case 3:
                influenceNode = w.d();
                break;
            default:
                return;
        }
        influenceNode.c(5);
        // The two anchors across the barrier's axis are set through e(null, 0).
        if (orientation == 0 || orientation == 1) {
            q.d().e(null, 0);
            w.d().e(null, 0);
        } else {
            s.d().e(null, 0);
            u.d().e(null, 0);
        }
        referencedAnchors.clear();
        for (int i = 0; i < al; i++) {
            ConstraintWidget widget = ak[i];
            // This filter must match the one in addToSolver, so both passes see the same widgets.
            if (!includeAll && !widget.d()) {
                continue;
            }
            ResolutionNode node = null;
            switch (orientation) {
                case 0:
                    node = widget.s.d();
                    break;
                case 1:
                    node = widget.u.d();
                    break;
                case 2:
                    node = widget.q.d();
                    break;
                case 3:
                    node = widget.w.d();
                    break;
            }
            if (node != null) {
                referencedAnchors.add(node);
                node.e(influenceNode);
            }
        }
    }

    @Override
    public void resolveBarrier() {
        ResolutionNode anchor = null;
        // Left and top look for the smallest edge, so they start at Float.MAX_VALUE. Right and
        // bottom look for the largest, so they start at 0. For example, a left barrier over nodes
        // at 10, 4 and 7 ends at 4, with that node's target. With no referenced anchors the target
        // stays null and the value stays at its start.
        float value = Float.MAX_VALUE;
        switch (orientation) {
            case 0:
                anchor = s.d();
                value = Float.MAX_VALUE;
                break;
            case 1:
                anchor = u.d();
                value = 0;
                break;
            case 2:
                anchor = q.d();
                value = Float.MAX_VALUE;
                break;
            case 3:
                anchor = w.d();
                value = 0;
                break;
            default:
                return;
        }
        ResolutionNode targetAnchor = null;
        int count = referencedAnchors.size();
        for (int i = 0; i < count; i++) {
            ResolutionNode node = referencedAnchors.get(i);
            // every referenced node has to be resolved first
            if (node.j != 1) {
                // One unresolved node leaves the barrier untouched and the metrics uncounted.
                return;
            }
            switch (orientation) {
                case 0:
                case 2: {
                    if (node.f < value) {
                        value = node.f;
                        targetAnchor = node.a;
                    }
                    break;
                }
                case 1:
                case 3: {
                    if (node.f > value) {
                        value = node.f;
                        targetAnchor = node.a;
                    }
                    break;
                }
            }
        }
        if (ConstraintSolver.getMetrics() != null) {
            ConstraintSolver.getMetrics().A += 1;
        }
        anchor.a = targetAnchor;
        anchor.f = value;
        anchor.h();
        // The opposite side gets the same target and value, which gives the barrier zero extent.
        switch (orientation) {
            case 0:
                u.d().e(targetAnchor, value);
                break;
            case 2:
                w.d().e(targetAnchor, value);
                break;
            case 1:
                s.d().e(targetAnchor, value);
                break;
            case 3:
                q.d().e(targetAnchor, value);
                break;
            default:
                break;
        }

    }

    /**
     * Add the barrier constraint to the solver
     *
     * @param system the solver we add the constraint to
     */
    @Override
    public void addToSolver(ConstraintSolver system) {
        // A is indexed 0 s, 1 u, 2 q, 3 w, matching the orientation numbers, so A[orientation] is
        // the barrier's own side.
        A[0] = s;
        A[2] = q;
        A[1] = u;
        A[3] = w;
        for (int i = 0; i < A.length; i++) {
            A[i].g = system.addAnchor(A[i]);
        }
        // An invalid orientation returns only after all four anchors are registered with the
        // solver.
        if (orientation < 0 || orientation >= 4) {
            return;
        }
        Anchor targetAnchor = A[orientation];
        // If any included widget has MATCH_CONSTRAINT on the barrier's axis, the edge constraints
        // become optional and the barrier is not tied to B.
        boolean hasMatchConstraint = false;
        for (int i = 0; i < al; i++) {
            ConstraintWidget widget = ak[i];
            if (!includeAll && !widget.d()) {
                continue;
            }
            if (orientation == 0 || orientation == 1) {
                if (widget.F() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    hasMatchConstraint = true;
                    break;
                }
            } else if (orientation == 2 || orientation == 3) {
                if (widget.H() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    hasMatchConstraint = true;
                    break;
                }
            }
        }
        // A WRAP_CONTENT dimension on k() along the axis cancels that, so the constraints stay
        // hard.
        if (orientation == 0 || orientation == 1) {
            if (k().F() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                hasMatchConstraint = false;
            }
        } else {
            if (k().H() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                hasMatchConstraint = false;
            }
        }
        for (int i = 0; i < al; i++) {
            ConstraintWidget widget = ak[i];
            if (!includeAll && !widget.d()) {
                continue;
            }
            SolverVariable widgetAnchor = system.addAnchor(widget.A[orientation]);
            widget.A[orientation].g = widgetAnchor;
            // Left and top barriers are placed at or before every widget edge. Right and bottom
            // barriers are placed at or after it.
            if (orientation == 0 || orientation == 2) {
                system.addLessEqualOptional(targetAnchor.g, widgetAnchor, hasMatchConstraint);
            } else {
                system.addGreaterEqualOptional(targetAnchor.g, widgetAnchor, hasMatchConstraint);
            }
        }
        // The opposite side is made equal at strength 6. The tie to B's anchor uses strength 5.
        if (orientation == 0) {
            system.addEquality(u.g, s.g, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(s.g, B.u.g, 0, 5);
            }
        } else if (orientation == 1) {
            system.addEquality(s.g, u.g, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(s.g, B.s.g, 0, 5);
            }
        } else if (orientation == 2) {
            system.addEquality(w.g, q.g, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(q.g, B.w.g, 0, 5);
            }
        } else if (orientation == 3) {
            system.addEquality(q.g, w.g, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(q.g, B.q.g, 0, 5);
            }
        }
    }
}
