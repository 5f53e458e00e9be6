package geometry;

/** Points held as parallel coordinate arrays. */
public interface Polyline {
    int getCount();

    float getXValue(int index);

    float getYValue(int index);

    float getZValue(int index);

    int getCoordinateDimension();
}
