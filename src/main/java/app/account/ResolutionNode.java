/*
 * Holds the resolution state of a node as plain fields. resolve records a target and an offset and
 * marks the node RESOLVED, addDependent collects waiting nodes, and reset returns everything to
 * the unresolved state 0 so the node can be reused.
 */
package app.account;

import java.util.HashSet;

/**
 * Direct-resolution state of one anchor, for positions known without the solver: once resolved
 * (state RESOLVED) it sits at resolvedOffset from the node resolvedTarget (null: from the
 * origin).
 */
public class ResolutionNode {
    static final int RESOLVED = 1;
    /** Type of a node whose position a Barrier computes from its referenced nodes. */
    static final int BARRIER_CONNECTION = 5;

    public ResolutionNode resolvedTarget;
    public float resolvedOffset;
    public int state;
    int type;
    /** Nodes waiting for this one. */
    final HashSet<ResolutionNode> dependents = new HashSet<>();

    /** Sets the type, e.g. BARRIER_CONNECTION. */
    public void setType(int type) {
        this.type = type;
    }

    /** Resolves the node at offset from target. */
    public void resolve(ResolutionNode target, float offset) {
        resolvedTarget = target;
        resolvedOffset = offset;
        markResolved();
    }

    /** Adds a node that waits for this one. */
    public void addDependent(ResolutionNode dependent) {
        // dependents is a HashSet, so adding the same node twice keeps one entry.
        dependents.add(dependent);
    }

    /** Marks the node resolved. */
    public void markResolved() {
        state = RESOLVED;
    }

    void reset() {
        resolvedTarget = null;
        resolvedOffset = 0;
        state = 0;
        // The type and the dependents are cleared too, not just the resolved position.
        type = 0;
        dependents.clear();
    }
}
