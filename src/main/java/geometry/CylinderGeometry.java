package geometry;

public interface CylinderGeometry extends Geometry, Coordinate {
    float getRadius();

    float getThickness();
}
