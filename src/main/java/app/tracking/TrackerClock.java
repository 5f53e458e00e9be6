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
        long old = getTime();
        this.time = time;
        this.setAt = System.currentTimeMillis();
        listeners.fireObjectChange("time", old, time);
    }
}
