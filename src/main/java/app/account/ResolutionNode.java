package app.account;

import java.util.HashSet;

/**
 * Direct-resolution state of one anchor, for positions known without the solver: once resolved
 * (j == 1) it sits at offset f from the target node a (null: from the origin).
 */
public class ResolutionNode {
    static final int RESOLVED = 1;
    /** Type of a node whose position a Barrier computes from its referenced nodes. */
    static final int BARRIER_CONNECTION = 5;

    public ResolutionNode a;
    public float f;
    public int j;
    int type;
    /** Nodes waiting for this one. */
    final HashSet<ResolutionNode> dependents = new HashSet<>();

    /** Sets the type, e.g. BARRIER_CONNECTION. */
    public void c(int type) {
        this.type = type;
    }

    /** Resolves the node at offset from target. */
    public void e(ResolutionNode target, float offset) {
        a = target;
        f = offset;
        h();
    }

    /** Adds a node that waits for this one. */
    public void e(ResolutionNode dependent) {
        dependents.add(dependent);
    }

    /** Marks the node resolved. */
    public void h() {
        j = RESOLVED;
    }

    void reset() {
        a = null;
        f = 0;
        j = 0;
        type = 0;
        dependents.clear();
    }
}
