package geometry;

/**
 * Neither an EllipseGeometry nor a CylinderGeometry: GeoTrigger tests those kinds first, and
 * either would lose a part of this shape.
 */
public interface EllipticCylinderGeometry extends Geometry, Coordinate {
    float getSemiMajor();

    float getSemiMinor();

    /** The rotation, in radians. */
    float getAngle();

    float getThickness();

    default float getAxisA() {
        return getSemiMajor();
    }

    default float getAxisB() {
        return getSemiMinor();
    }

    default float getHeight() {
        return getThickness();
    }
}
