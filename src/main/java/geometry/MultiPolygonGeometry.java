package geometry;

public interface MultiPolygonGeometry extends MultiPolygon {
}
