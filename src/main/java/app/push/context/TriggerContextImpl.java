package app.push.context;

import events.ValueChangeListener;
import events.ValueChangeSupport;

/**
 * A display counter starting at 0.
 */
public class TriggerContextImpl implements TriggerContext {

    public final ValueChangeSupport listeners = new ValueChangeSupport(this);
    public int count;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void register(ValueChangeListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void unregister(ValueChangeListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void evict() {
        int old = count++;
        listeners.fireIntChange("counter", old, count);
    }
}
