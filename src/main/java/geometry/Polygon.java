package geometry;

public interface Polygon extends PolygonGeometry {
}
