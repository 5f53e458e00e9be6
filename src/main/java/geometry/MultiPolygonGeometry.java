package geometry;

public interface MultiPolygonGeometry extends GeometryCollection {
    PolygonGeometry getPolygon(int index);
}
