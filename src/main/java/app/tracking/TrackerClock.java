package app.tracking;

import app.push.context.TemporalContext;
import events.ValueChangeListener;
import events.ValueChangeSupport;

/**
 * A running clock that starts at the given time; update sets it again and is announced as
 * "time".
 */
public class TrackerClock implements TemporalContext {

    public final ValueChangeSupport listeners = new ValueChangeSupport(this);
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

    @Override
    public void register(ValueChangeListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void unregister(ValueChangeListener listener) {
        listeners.removeListener(listener);
    }
}
