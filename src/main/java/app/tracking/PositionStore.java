package app.tracking;

import app.push.context.AbstractContext;
import app.push.context.GeoContext;
import app.push.context.Position;

/**
 * Holds the last position; each new one is announced as "position".
 */
public class PositionStore extends AbstractContext implements GeoContext {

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
}
