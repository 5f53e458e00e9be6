package geometry;

public interface LineStringGeometry extends Geometry, Polyline {
}
