package geometry;

/**
 * The minimum and maximum of each coordinate dimension; NaN where the dimension is absent.
 * X1/Y1 are the minimum corner and X2/Y2 the maximum one; the dimension is also called the mode.
 */
public interface BoundingBox {
    float getMinX();

    float getMinY();

    float getMinZ();

    float getMaxX();

    float getMaxY();

    float getMaxZ();

    int getCoordinateDimension();

    BoxBuilder getBuilder();

    MutableBoundingBox asMutable();

    default int getDimension() {
        return getCoordinateDimension();
    }

    default int getMode() {
        return getCoordinateDimension();
    }

    default float getX1() {
        return getMinX();
    }

    default float getY1() {
        return getMinY();
    }

    default float getX2() {
        return getMaxX();
    }

    default float getY2() {
        return getMaxY();
    }
}
