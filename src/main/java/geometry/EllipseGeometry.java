package geometry;

public interface EllipseGeometry extends Geometry, Coordinate {
    float getSemiMajor();

    float getSemiMinor();

    /** The rotation, in radians. */
    float getAngle();

    default float getAxisA() {
        return getSemiMajor();
    }

    default float getAxisB() {
        return getSemiMinor();
    }
}
