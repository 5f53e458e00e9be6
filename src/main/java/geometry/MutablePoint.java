package geometry;

public interface MutablePoint extends MutableCoordinate {
    /** A point that keeps no mode ignores it. */
    default void setMode(int mode) {
    }
}
