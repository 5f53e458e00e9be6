package app.push.context;

import events.ValueChangeListener;
import events.ValueChangeSupport;

/**
 * Base of the push contexts: their listeners register on its change support, which announces
 * the changes.
 */
public abstract class AbstractContext {

    public final ValueChangeSupport listeners = new ValueChangeSupport(this);

    public void register(ValueChangeListener listener) {
        listeners.addListener(listener);
    }

    public void unregister(ValueChangeListener listener) {
        listeners.removeListener(listener);
    }
}
