/*
 * Sends READY to the handler from the constructor; if dispatchCommand returns false, run
 * re-enqueues this task, keyed READY, on the sequencer to try again.
 */
package app.portal2;

import app.sequencer.TaskSequencer;

public class ReadyNotifier implements TaskSequencer.KeyedTask {
    public MessageHandler handler;
    public TaskSequencer scheduler;

    public ReadyNotifier(MessageHandler handler, TaskSequencer scheduler) {
        this.handler=handler;
        this.scheduler=scheduler;
        run();
    }

    public String getKey() {
        return "READY";
    }

    public void run() {
        if (!handler.dispatchCommand("READY"))
            scheduler.enqueue(this,1);
    }

}
