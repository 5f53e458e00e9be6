package geometry;

public interface MutableBoundingBox {
    void extend(Polyline points);

    void extend(Coordinate point);
}
