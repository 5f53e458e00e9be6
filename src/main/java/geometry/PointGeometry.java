package geometry;

/** A point; one without a mode of its own is in the default mode. */
public interface PointGeometry extends Point2 {
    default int getMode() {
        return getDefaultMode();
    }

    default int getDefaultMode() {
        return 0;
    }
}
