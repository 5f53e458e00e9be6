package geometry;

public interface Point2 extends PointGeometry {
}
