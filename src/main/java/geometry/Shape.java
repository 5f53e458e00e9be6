package geometry;

/** A circle. */
public interface Shape extends Geometry, Coordinate {
    float getRadius();

    void setRadius(float radius);
}
