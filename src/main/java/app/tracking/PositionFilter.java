package app.tracking;

/**
 * The tracker's input: hands each point on to the store it is attached to.
 */
public class PositionFilter {

    public PositionStore store;

    public void update(TrackPoint point) {
        if (store != null) {
            store.update(point);
        }
    }
}
