package app.push.context;

import events.ValueChangeListener;

/**
 * The user's position. Registered listeners hear "position" when it changes.
 */
public interface GeoContext {

    Position getPosition();

    void register(ValueChangeListener listener);

    void unregister(ValueChangeListener listener);
}
