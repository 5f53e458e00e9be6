package app.server;

import java.util.HashMap;
import java.util.Map;

import app.http.Dispatcher;

/**
 * Keeps one dispatcher per key, made on first request.
 */
public class DispatcherHolder {

    public Map dispatchers = new HashMap();

    public synchronized Dispatcher getDispatcher(Object key) {
        Dispatcher dispatcher = (Dispatcher) dispatchers.get(key);
        if (dispatcher == null) {
            dispatcher = new AttributeMap();
            dispatchers.put(key, dispatcher);
        }
        return dispatcher;
    }
}
