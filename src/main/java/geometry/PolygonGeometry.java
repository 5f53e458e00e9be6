package geometry;

public interface PolygonGeometry extends Polygon {
}
