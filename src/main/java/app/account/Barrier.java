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
     * Define if the barrier accounts for all its linked objects or only for those whose isBarrierIncluded() is true.
     *
     * @param includeAll true to include all links, false to include only linked objects whose isBarrierIncluded() is true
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
        if (parent == null) {
            return;
        }
        // parent is cast to ConstraintWidgetContainer, so a non-null parent must be one. Nothing is
        // resolved unless it optimizes for barriers.
        if (!((ConstraintWidgetContainer) parent).optimizeFor(ConstraintWidgetContainer.OPTIMIZE_BARRIER)) {
            return;
        }
        ResolutionNode influenceNode = null;
        // An orientation outside 0 to 3 returns before any node is touched.
        switch (orientation) {
            case 0:
                influenceNode = left.getResolutionNode();
                break;
            case 1:
                influenceNode = right.getResolutionNode();
                break;
            case 2:
                influenceNode = top.getResolutionNode();
                break;
            case 3:
                influenceNode = bottom.getResolutionNode();
                break;
            default:
                return;
        }
        influenceNode.setType(ResolutionNode.BARRIER_CONNECTION);
        // The two anchors across the barrier's axis are resolved at 0 from the origin.
        if (orientation == 0 || orientation == 1) {
            top.getResolutionNode().resolve(null, 0);
            bottom.getResolutionNode().resolve(null, 0);
        } else {
            left.getResolutionNode().resolve(null, 0);
            right.getResolutionNode().resolve(null, 0);
        }
        referencedAnchors.clear();
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = widgets[i];
            // This filter must match the one in addToSolver, so both passes see the same widgets.
            if (!includeAll && !widget.isBarrierIncluded()) {
                continue;
            }
            ResolutionNode node = null;
            switch (orientation) {
                case 0:
                    node = widget.left.getResolutionNode();
                    break;
                case 1:
                    node = widget.right.getResolutionNode();
                    break;
                case 2:
                    node = widget.top.getResolutionNode();
                    break;
                case 3:
                    node = widget.bottom.getResolutionNode();
                    break;
            }
            if (node != null) {
                referencedAnchors.add(node);
                node.addDependent(influenceNode);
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
                anchor = left.getResolutionNode();
                value = Float.MAX_VALUE;
                break;
            case 1:
                anchor = right.getResolutionNode();
                value = 0;
                break;
            case 2:
                anchor = top.getResolutionNode();
                value = Float.MAX_VALUE;
                break;
            case 3:
                anchor = bottom.getResolutionNode();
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
            if (node.state != ResolutionNode.RESOLVED) {
                // One unresolved node leaves the barrier untouched and the metrics uncounted.
                return;
            }
            switch (orientation) {
                case 0:
                case 2: {
                    if (node.resolvedOffset < value) {
                        value = node.resolvedOffset;
                        targetAnchor = node.resolvedTarget;
                    }
                    break;
                }
                case 1:
                case 3: {
                    if (node.resolvedOffset > value) {
                        value = node.resolvedOffset;
                        targetAnchor = node.resolvedTarget;
                    }
                    break;
                }
            }
        }
        if (ConstraintSolver.getMetrics() != null) {
            ConstraintSolver.getMetrics().resolvedBarriers += 1;
        }
        anchor.resolvedTarget = targetAnchor;
        anchor.resolvedOffset = value;
        anchor.markResolved();
        // The opposite side gets the same target and value, which gives the barrier zero extent.
        switch (orientation) {
            case 0:
                right.getResolutionNode().resolve(targetAnchor, value);
                break;
            case 2:
                bottom.getResolutionNode().resolve(targetAnchor, value);
                break;
            case 1:
                left.getResolutionNode().resolve(targetAnchor, value);
                break;
            case 3:
                top.getResolutionNode().resolve(targetAnchor, value);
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
        // anchors is indexed 0 left, 1 right, 2 top, 3 bottom, matching the orientation numbers, so
        // anchors[orientation] is the barrier's own side.
        anchors[0] = left;
        anchors[2] = top;
        anchors[1] = right;
        anchors[3] = bottom;
        for (int i = 0; i < anchors.length; i++) {
            anchors[i].solverVariable = system.addAnchor(anchors[i]);
        }
        // An invalid orientation returns only after all four anchors are registered with the
        // solver.
        if (orientation < 0 || orientation >= 4) {
            return;
        }
        Anchor targetAnchor = anchors[orientation];
        // If any included widget has MATCH_CONSTRAINT on the barrier's axis, the edge constraints
        // become optional and the barrier is not tied to parent.
        boolean hasMatchConstraint = false;
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (!includeAll && !widget.isBarrierIncluded()) {
                continue;
            }
            if (orientation == 0 || orientation == 1) {
                if (widget.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    hasMatchConstraint = true;
                    break;
                }
            } else if (orientation == 2 || orientation == 3) {
                if (widget.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    hasMatchConstraint = true;
                    break;
                }
            }
        }
        // A WRAP_CONTENT dimension on the parent along the axis cancels that, so the constraints stay
        // hard.
        if (orientation == 0 || orientation == 1) {
            if (getParent().getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                hasMatchConstraint = false;
            }
        } else {
            if (getParent().getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                hasMatchConstraint = false;
            }
        }
        for (int i = 0; i < widgetsCount; i++) {
            ConstraintWidget widget = widgets[i];
            if (!includeAll && !widget.isBarrierIncluded()) {
                continue;
            }
            SolverVariable widgetAnchor = system.addAnchor(widget.anchors[orientation]);
            widget.anchors[orientation].solverVariable = widgetAnchor;
            // Left and top barriers are placed at or before every widget edge. Right and bottom
            // barriers are placed at or after it.
            if (orientation == 0 || orientation == 2) {
                system.addLessEqualOptional(targetAnchor.solverVariable, widgetAnchor, hasMatchConstraint);
            } else {
                system.addGreaterEqualOptional(targetAnchor.solverVariable, widgetAnchor, hasMatchConstraint);
            }
        }
        // The opposite side is made equal at strength 6. The tie to parent's anchor uses strength 5.
        if (orientation == 0) {
            system.addEquality(right.solverVariable, left.solverVariable, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(left.solverVariable, parent.right.solverVariable, 0, 5);
            }
        } else if (orientation == 1) {
            system.addEquality(left.solverVariable, right.solverVariable, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(left.solverVariable, parent.left.solverVariable, 0, 5);
            }
        } else if (orientation == 2) {
            system.addEquality(bottom.solverVariable, top.solverVariable, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(top.solverVariable, parent.bottom.solverVariable, 0, 5);
            }
        } else if (orientation == 3) {
            system.addEquality(top.solverVariable, bottom.solverVariable, 0, 6);
            if (!hasMatchConstraint) {
                system.addEquality(top.solverVariable, parent.top.solverVariable, 0, 5);
            }
        }
    }
}
