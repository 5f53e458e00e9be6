/*
 * Runs keyed tasks on one background thread from four stacks, where index 0 has the highest
 * priority and each stack hands out its newest task first. Enqueuing a task whose key already
 * waits at that priority replaces the older one. Callers bracket queue changes with suspend and
 * resume; while the busy count is above zero the runner takes no task, and resume wakes it when
 * the count returns to zero. With no keyed task available, at most one due idle task runs per loop
 * pass.
 */
package app.sequencer;

import java.util.Date;
import java.util.EmptyStackException;
import java.util.Stack;

public class TaskSequencer implements Runnable {

  public boolean running = true;
  public Stack[] queues = new Stack[4];
  public Stack idleTasks = null;
  public Object lock = new Object();
  public int busyCount = 0;
  public Thread thread = null;
  public int timeout;

  public TaskSequencer( int pingTimeout ) {
    this.timeout = pingTimeout;
    queues[0] = new Stack();
    queues[1] = new Stack();
    queues[2] = new Stack();
    queues[3] = new Stack();
    this.idleTasks = new Stack();
  }

  /**
   * priority must be 0 to 3; an out-of-range value throws, but the finally block still balances
   * suspend. Example: a stack holding A(k1) then B(k2) becomes B, C after enqueuing C(k1), so C is
   * popped first.
   */
  public void enqueue( KeyedTask run, int priority ) {
    // keep the runner from taking tasks while the queues are modified
    suspend();
    try {
      synchronized (queues) {
        int lastIdx = indexOfKey( queues[priority], run );
        if (lastIdx != -1) {
          queues[priority].removeElementAt( lastIdx );
        }
        queues[priority].push( run );
      }
    } finally {
      resume();
    }
  }

  public void addIdleTask( IdleTask run ) {
    // keep the runner from taking tasks while the queues are modified
    suspend();
    synchronized (queues) {
      idleTasks.addElement( run );
    }
    resume();
  }

  /**
   * Returns the first position whose key equals the task's key by equals, or -1 when there is
   * none.
   */
  public final int indexOfKey( Stack queue, KeyedTask key ) {
    KeyedTask queued = null;
    int lastIdx = -1;
    for (int index = 0, maxIdx = queue.size(); index < maxIdx; index++) {
      queued = (KeyedTask) queue.elementAt( index );
      if (queued.getKey().equals( key.getKey() )) {
        lastIdx = index;
        break;
      }
    }
    return lastIdx;
  }

  public boolean isRunning() {
    return this.running;
  }

  public void start() {
    synchronized (lock) {
      this.running = true;
      this.thread = new Thread( this, "sequencer" );
      thread.setPriority( 4 );
      thread.start();
    }
  }

  public void resume() {
    synchronized (lock) {
      busyCount--;
      if (busyCount == 0) {
        lock.notifyAll();
      }
    }
  }

  public void run() {
    KeyedTask run = null;
    IdleTask idle = null;
    Object runObj = null;
    long currentTime = -1;
    // keep executing
    while (isRunning()) {
      // try to sync up to the timeout,
      // not steal all the processor
      synchronized (lock) {
        try {
          // A timeout of 0 makes wait block until resume brings the busy count to zero and
          // notifies; interruptions are ignored and the loop continues.
          lock.wait( this.timeout );
        } catch (InterruptedException certainlyNot) {
        }
      }
      // run the next task
      run = null;
      if ((this.busyCount == 0) && isRunning()) {
        try {
          synchronized (queues) {
            if (!queues[0].isEmpty()) {
              runObj = queues[0].pop();
              run = (KeyedTask) runObj;
            } else if (!queues[1].isEmpty()) {
              runObj = queues[1].pop();
              run = (KeyedTask) runObj;
            } else if (!queues[2].isEmpty()) {
              runObj = queues[2].pop();
              run = (KeyedTask) runObj;
            } else if (!queues[3].isEmpty()) {
              runObj = queues[3].pop();
              run = (KeyedTask) runObj;
            }
          }
        } catch (EmptyStackException err) {
          run = null;
        }
      }
      // check for running again
      if (isRunning()) {
        // The task runs outside both the lock and the queues monitor, so it can call enqueue
        // itself.
        if (run != null) {
          // execute the runnable task if found
          run.run();
        } else // run an idle task if no jobs in queue
        {
          currentTime = new Date().getTime();
          for (int index = 0; index < idleTasks.size(); index++) {
            idle = (IdleTask) idleTasks.elementAt( index );
            // Due means strictly more than the interval has passed: with interval 1000 and last
            // run 5000, the task is skipped at 6000 and runs at 6001. The sequencer never records
            // run times, so the task must update getLastRun itself.
            if ((currentTime - idle.getLastRun()) > idle.getInterval()) {
              idle.run();
              break;
            }
          }
        }
      }
    }
  }

  public void suspend() {
    synchronized (lock) {
      busyCount++;
    }
  }

  public static interface IdleTask extends Runnable {

    public long getInterval();

    public long getLastRun();
  }

  public static interface KeyedTask extends Runnable {

    public String getKey();
  }
}
