package app.server;

/**
 * Runs tasks. An implementation that waits may be interrupted, which it reports as
 * InterruptedException.
 */
public interface TaskExecutor {

    /**
     * Execute a new task
     */
    void execute(Runnable task) throws InterruptedException;
}
