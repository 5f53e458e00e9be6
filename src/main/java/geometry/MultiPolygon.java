package geometry;

public interface MultiPolygon extends GeometryCollection {
    PolygonGeometry getPolygon(int index);
}
