/*
 * Runs tasks on worker threads made by the inherited thread factory, growing from a core size of
 * one up to maxThreads. execute starts a thread while below core size, otherwise queues the task,
 * otherwise starts an extra thread up to the maximum. Any task that fits none of these goes to the
 * rejection handler, which by default runs it on the caller. Each Worker runs its first task, then
 * pulls more through takeTask until it gets null, and finally reports to onWorkerExit. Counters
 * and the thread map are guarded by the pool's monitor.
 */
package app.server;

import java.util.HashMap;
import java.util.Map;

public class ThreadPool extends ThreadFactoryHolder implements TaskExecutor {
  public int maxThreads;
  public int corePoolSize = 1;  
  public int activeThreads = 0;
  public long keepAliveMs = 60000; // Limit : 1 min

  public final Map threads;
  public final TaskQueue queue;
  public RejectionHandler rejectionHandler;
  public boolean shutdown = false;

  public ThreadPool(int maxThreads) {
    this(new TimedBlockingQueue(),maxThreads);
  }

  public ThreadPool(TaskQueue queue,int maxThreads) {
    this.maxThreads = maxThreads;
    this.queue = queue;
    initHandler();
    threads = new HashMap();
  }

  public void initHandler() {
    setRejectionHandler(new CallerRunsHandler());
  }

  synchronized public RejectionHandler getRejectionHandler() {
    return rejectionHandler;
  }

  synchronized public void setRejectionHandler(RejectionHandler handler) {
    this.rejectionHandler = handler;
  }

  @Override
  public void execute(Runnable task) throws InterruptedException {
    // If the handler's accept returns false, the whole placement is tried again. CallerRunsHandler
    // always returns true, so with it the loop runs once. After shutdown, every task goes straight
    // to the handler.
    do {
      synchronized(this) {
        if (!shutdown) {
          if (activeThreads<corePoolSize) {
            startThread(task);
            break;
          } else if (queue.offer(task, 0)) {
            break;
          } else if (activeThreads<maxThreads) {
            startThread(task);
            break;
          }
        }
      }
      // Fallback policy
    } while (!getRejectionHandler().accept(task)); // Niet geaccepteerd
  }

  public Runnable takeTask() throws InterruptedException {
    long timeOut;
    synchronized(this) {
      // Having more active threads than maxThreads tells the calling worker to exit, by returning
      // null.
      if (activeThreads>this.maxThreads) {
        // Overshoot : One thread too many
        return null;
      } else if (shutdown) {
        timeOut = 0L;
      } else {
        timeOut = keepAliveMs;
      }      
    }
    // With keepAliveMs at 60000, an idle worker waits up to one minute, and a null result ends it.
    // During shutdown the timeout is 0, so poll does not wait. Only a negative timeout would block
    // in take.
    return (Runnable)(timeOut>=0L?queue.poll(timeOut):queue.take());
  }

    /**
     * Callers hold the pool's lock, through execute's synchronized block or the synchronized
     * onWorkerExit, because threads and activeThreads change here without locking of their own.
     */
    public void startThread(Runnable task) {
        Worker worker = new Worker(task);
        Thread thread = getFactory().newThread(worker);
        threads.put(worker, thread);
        activeThreads++;
        thread.start();
    }


    public interface RejectionHandler {
    /**
     * Accept the task
     */
    boolean accept(Runnable task);
  }

  public synchronized void onWorkerExit(Worker worker) {
    threads.remove(worker);
    activeThreads--;
    // After shutdown, the last exiting worker zeroes both sizes and wakes any threads waiting on
    // the pool.
    if (activeThreads == 0 && shutdown) {
      corePoolSize = 0;
      maxThreads = 0;
      notifyAll();
    }
    // When no workers remain, or fewer than the core size, a queued task is taken without waiting
    // and started on a new thread. After shutdown, that task is taken but not run.
    if (activeThreads == 0 || activeThreads<corePoolSize ) {
        try {
            Runnable task = (Runnable)queue.poll(0);
            if (task!=null && !shutdown) {
                startThread(task);
            }
        } catch (InterruptedException e) {
            // Ignore exception              
        }
      
    }
  }

  public class CallerRunsHandler implements RejectionHandler {

    @Override
    public boolean accept(Runnable task) {
      // The task runs on the thread that called execute, so execute blocks until the task
      // finishes.
      task.run();
      return true;
    }
  }

  public class Worker implements Runnable {

    public Runnable task;

    public Worker(Runnable task) {
      this.task = task;
    }

    @Override
    public void run() {
      try {
        Runnable test = task;
        // Cleared so the worker does not keep a reference to its first task after running it.
        task = null;          
        if (test != null) {
          test.run();          
        }
        while(true) {
          Runnable job = takeTask();
          if (job == null) {
            break;
          }
          job.run();          
        }
      } catch (InterruptedException e) {
        
      } finally {
        // Runs even when a task throws, so activeThreads and the thread map stay accurate.
        onWorkerExit(this);
      }
    }
  }
}
