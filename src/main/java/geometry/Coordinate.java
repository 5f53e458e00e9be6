package geometry;

/** One position; an absent dimension is NaN. */
public interface Coordinate {
    float getX();

    float getY();

    float getZ();

    int getCoordinateDimension();

    CoordinateValues asCoordinates();
}
