package geometry;

public interface EllipseGeometry extends Geometry, Coordinate {
    float getSemiMajor();

    float getSemiMinor();

    /** The rotation, in radians. */
    float getAngle();
}
