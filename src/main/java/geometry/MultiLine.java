package geometry;

public interface MultiLine extends GeometryCollection {
    LineStringGeometry getLineString(int index);
}
