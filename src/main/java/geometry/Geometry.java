package geometry;

/**
 * A GML geometry. getSrsDimension gives its kind: 0 point, 1 line string, 2 linear ring,
 * 3 polygon, 4 box, 6 multi-point, 7 multi-line string, 8 multi-polygon, 9 circle, 10 ellipse,
 * 11 to 16 multi-circles, cylinders and their multiples. getType is the same code.
 */
public interface Geometry {
    int getSrsDimension();

    /** A new box around the geometry. */
    BoundingBox toBuilder();

    default int getType() {
        return getSrsDimension();
    }

    default BoundingBox getBoundingBox() {
        return toBuilder();
    }

    default BoundingBox getBounds() {
        return toBuilder();
    }

    default BoundingBox getLimit() {
        return toBuilder();
    }

    default BoundingBox getScale() {
        return toBuilder();
    }
}
