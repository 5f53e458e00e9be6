package geometry;

public interface Point2 extends Geometry, Coordinate {
}
