package app.tracking;

import app.push.context.AbstractContext;
import app.push.context.TemporalContext;

/**
 * A running clock that starts at the given time; update sets it again and is announced as
 * "time".
 */
public class TrackerClock extends AbstractContext implements TemporalContext {

    public long time;
    public long setAt;

    public TrackerClock(long time) {
        this.time = time;
        this.setAt = System.currentTimeMillis();
    }

    @Override
    public long getTime() {
        return time + (System.currentTimeMillis() - setAt);
    }

    @Override
    public void update(long time) {
        this.time = time;
        this.setAt = System.currentTimeMillis();
        // No old value: the support drops a change between equal values, and a running clock
        // set to the current time mostly reads that time already.
        listeners.fireObjectChange("time", null, time);
    }
}
