package geometry;

/** Not an EllipseGeometry nor a CylinderGeometry: GeoTrigger tests those first and would lose its shape. */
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
