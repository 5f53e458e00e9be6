package geometry;

public interface MutablePoint extends MutableCoordinate {
}
