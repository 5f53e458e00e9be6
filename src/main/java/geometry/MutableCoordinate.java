package geometry;

public interface MutableCoordinate extends CoordinateValues {
}
