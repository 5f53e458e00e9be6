package geometry;

public interface Coordinates extends CoordinateValues {
}
