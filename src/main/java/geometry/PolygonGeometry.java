package geometry;

public interface PolygonGeometry extends Geometry {
    Ring getExteriorRing();

    /** The number of inner rings. */
    int getRingCount();

    Ring getRing(int index);
}
