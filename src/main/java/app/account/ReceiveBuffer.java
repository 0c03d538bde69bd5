package app.account;

public class ReceiveBuffer {
    ObjectPool.Pool<ConstraintRow> ackCache = new ObjectPool.SimplePool<>(256);
    ObjectPool.Pool<SolverVariable> responseCache = new ObjectPool.SimplePool<>(256);
    /**
     * Fixed at 32 slots; nothing in this class resizes the array.
     */
    SolverVariable[] responsePool = new SolverVariable[32];

    public ReceiveBuffer() {
    }
}
