/*
 * Lazily creates one shared scheduler that turns each RequestWrapper into a RemoteCallTask and
 * passes it to TaskExecutor's executeNormal.
 */
package app.account;

/**
 * 请求提交任务实现类：单例化
 */

public final class TaskScheduler {

	/**
     * 单例：volatile
     */
    private static volatile TaskScheduler instance;

    /**
     * Lock for synchronized
     */
    private static final byte[] lock = new byte[0];

    private TaskScheduler() {

    }

    /**
     * 获取单例实例
     *
     * @return 单例对象
     */
    public static TaskScheduler getInstance() {
        // Double-checked locking: volatile makes the constructed object visible to threads that
        // skip the lock, and the second null check stops two threads that both passed the first
        // from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Task execution
     *
     * @param wrapper RequestWrapper
     * 
     */
    public void execute(RequestWrapper wrapper) {
        // A null wrapper is ignored without error.
        if (wrapper != null) {
            RemoteCallTask task = new RemoteCallTask(wrapper);
            TaskExecutor.getInstance().executeNormal(task);
        }
    }
}
