package geometry;

/** The inner rings are the holes; getRing() without an index is the exterior ring. */
public interface Polygon extends Geometry {
    Ring getExteriorRing();

    /** The number of inner rings. */
    int getRingCount();

    Ring getRing(int index);

    default int getInteriorRingCount() {
        return getRingCount();
    }

    default Ring getInteriorRing(int index) {
        return getRing(index);
    }

    default Ring getRing() {
        return getExteriorRing();
    }
}
