package app.push.trigger;

import java.util.TimerTask;

/**
 * Receive start/end of task execution.
 */
public interface TimerTaskListener {

    /**
     * Called by a running task before and after its work.
     */
    public void onTaskStart ( TimerTask task );
    
    public void onTaskEnd ( TimerTask task );
    
}
