package geometry;

public interface EllipticCylinderGeometry extends EllipseGeometry {
    float getThickness();
}
