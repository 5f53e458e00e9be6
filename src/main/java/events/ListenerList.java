package events;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Listeners of the given type, in the order added. getListeners returns a copy, so a listener may
 * remove itself while the list is walked.
 */
public class ListenerList {

    public final Class type;
    public final List listeners = new ArrayList();

    public ListenerList(Class type) {
        this.type = type;
    }

    public synchronized void add(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void remove(EventListener listener) {
        listeners.remove(listener);
    }

    public synchronized EventListener[] getListeners() {
        return (EventListener[]) listeners.toArray(new EventListener[0]);
    }
}
