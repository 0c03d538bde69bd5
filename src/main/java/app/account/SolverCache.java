/*
 * Groups the pools that recycle ConstraintRow and SolverVariable objects, each created with size
 * 256, together with a 32-slot variable array.
 */
package app.account;

public class SolverCache {
    ObjectPool.Pool<ConstraintRow> rowCache = new ObjectPool.SimplePool<>(256);
    ObjectPool.Pool<SolverVariable> variableCache = new ObjectPool.SimplePool<>(256);
    /**
     * Fixed at 32 slots; nothing in this class resizes the array.
     */
    SolverVariable[] indexedVariables = new SolverVariable[32];

    public SolverCache() {
    }
}
