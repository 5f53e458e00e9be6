package geometry;

public interface CylinderGeometry extends Geometry, Coordinate {
    float getRadius();

    float getThickness();

    default float getHeight() {
        return getThickness();
    }
}
