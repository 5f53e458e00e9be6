/*
 * Declares a task's controls: start, pause, seek, progress, priority and state, plus status
 * queries.
 */
package task;

public interface Task {
  public void start2();
  public boolean isRunning();
  public boolean isPaused();
  public void seek(int position, long time);
  public boolean isDone();
  public void pause();
  public void progress(int step, long total);
  public void setPriority(int priority);
  public void setState(int state);
  public boolean isCancelled();
}
