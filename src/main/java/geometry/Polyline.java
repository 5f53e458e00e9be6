package geometry;

/** Points held as parallel coordinate arrays. */
public interface Polyline {
    int getCount();

    float getXValue(int index);

    float getYValue(int index);

    float getZValue(int index);

    int getCoordinateDimension();

    default int getPointCount() {
        return getCount();
    }

    default int size() {
        return getCount();
    }

    default float getX(int index) {
        return getXValue(index);
    }

    default float getY(int index) {
        return getYValue(index);
    }

    default float getXAt(int index) {
        return getXValue(index);
    }

    default float getYAt(int index) {
        return getYValue(index);
    }

    default float getZAt(int index) {
        return getZValue(index);
    }
}
