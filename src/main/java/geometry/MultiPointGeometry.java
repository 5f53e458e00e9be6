package geometry;

public interface MultiPointGeometry extends GeometryCollection {
    PointGeometry getPoint(int index);
}
