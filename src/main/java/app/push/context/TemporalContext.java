package app.push.context;

import events.ValueChangeListener;

/**
 * The current time in milliseconds. Registered listeners hear "time" on each update.
 */
public interface TemporalContext {

    long getTime();

    void update(long time);

    void register(ValueChangeListener listener);

    void unregister(ValueChangeListener listener);
}
