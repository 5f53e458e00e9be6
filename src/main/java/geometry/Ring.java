package geometry;

public interface Ring extends Geometry, Polyline {
}
