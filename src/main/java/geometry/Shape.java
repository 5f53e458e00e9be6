package geometry;

/** A circle; it is its own centre point. */
public interface Shape extends Geometry, Coordinate, MutablePoint {
    float getRadius();

    void setRadius(float radius);

    default MutablePoint getPoint() {
        return this;
    }
}
