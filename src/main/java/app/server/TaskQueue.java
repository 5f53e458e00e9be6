package app.server;

/**
 * Generic queue interface
 */
public interface TaskQueue {

  /**
   * get first element of queue, waiting during the indicated delay if queue is empty
   * @param timeOut delay in ms
   * @return first element or null
   * @throws InterruptedException
   */
  Object poll(long timeOut) throws InterruptedException;

  /**
   * add a new element at the end of the queue
   * @param what element to enqueue
   * @param timeOut delay in ms. If <code>timeout</code> is positive, it specifies the amount of time to wait for space to become available.
   * @return true if the element could be queued successfully, false if no space is currently available
   * @throws InterruptedException
   */
  boolean offer(Object what, long timeOut) throws InterruptedException;

  /**
   * get first element of queue, waiting until there's next element
   * @return first element of queue
   * @throws InterruptedException
   */
  Object take() throws InterruptedException;
}
