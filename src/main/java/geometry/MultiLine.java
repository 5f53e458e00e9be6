package geometry;

public interface MultiLine extends GeometryCollection {
    LineStringGeometry getLineString(int index);

    default LineStringGeometry getLine(int index) {
        return getLineString(index);
    }
}
