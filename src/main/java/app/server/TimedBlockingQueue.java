package app.server;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Unbounded first-in first-out queue with waiting reads.
 */
public class TimedBlockingQueue implements TaskQueue {

    public LinkedBlockingQueue queue = new LinkedBlockingQueue();

    @Override
    public Object poll(long timeOut) throws InterruptedException {
        return queue.poll(timeOut, TimeUnit.MILLISECONDS);
    }

    @Override
    public boolean offer(Object what, long timeOut) throws InterruptedException {
        return queue.offer(what, timeOut, TimeUnit.MILLISECONDS);
    }

    @Override
    public Object take() throws InterruptedException {
        return queue.take();
    }
}
