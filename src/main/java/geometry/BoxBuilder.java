package geometry;

/** Widens a box. */
public interface BoxBuilder {
    void addPoint(Coordinate point);

    void extend(BoundingBox box);
}
