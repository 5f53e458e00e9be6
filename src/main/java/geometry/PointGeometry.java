package geometry;

public interface PointGeometry extends Geometry, Coordinate {
}
