package geometry;

public interface MultiPoint extends GeometryCollection {
    PointGeometry getPoint(int index);
}
