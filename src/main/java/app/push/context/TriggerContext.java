package app.push.context;

import events.ValueChangeListener;

/**
 * Counts the displays of one push item. Registered listeners hear "counter" when it changes.
 */
public interface TriggerContext {

    int getCount();

    void register(ValueChangeListener listener);

    void unregister(ValueChangeListener listener);

    /**
     * Counts one display.
     */
    void evict();
}
