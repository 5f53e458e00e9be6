package app.tracking;

import app.push.context.GeoContext;
import app.push.context.Position;
import events.ValueChangeListener;
import events.ValueChangeSupport;

/**
 * Holds the last position; each new one is announced as "position".
 */
public class PositionStore implements GeoContext {

    public final ValueChangeSupport listeners = new ValueChangeSupport(this);
    public Position position;

    @Override
    public Position getPosition() {
        return position;
    }

    public void update(Position next) {
        Position old = position;
        position = next;
        listeners.fireObjectChange("position", old, next);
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
