package geometry;

/**
 * The minimum and maximum of each coordinate dimension; NaN where the dimension is absent.
 */
public interface BoundingBox {
    float getMinX();

    float getMinY();

    float getMinZ();

    float getMaxX();

    float getMaxY();

    float getMaxZ();

    BoxBuilder getBuilder();

    MutableBoundingBox asMutable();
}
