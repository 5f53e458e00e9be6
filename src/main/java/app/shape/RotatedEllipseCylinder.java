package app.shape;

import geometry.BoundingBox;

/**
 * Combines the rotated-ellipse test in x-y with a z band of the given height centred on centerZ,
 * and checks a bounding box over all three axes.
 */
public class RotatedEllipseCylinder implements Region {

    public float centerX;
    public float centerY;
    public float centerZ;
    public float axisASquared;
    public float axisBSquared;
    public float cosAngle;
    public float sinAngle;
    public float height;
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;

    public RotatedEllipseCylinder(float centerX, float centerY, float centerZ, float a, float b, float angle, float h, BoundingBox bounds) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        minX = bounds.getMinX();
        maxX = bounds.getMaxX();
        minY = bounds.getMinY();
        maxY = bounds.getMaxY();
        minZ = bounds.getMinZ();
        maxZ = bounds.getMaxZ();
        // The cosine and sine are computed once here, so contains only multiplies; the angle is in
        // radians.
        cosAngle = (float)Math.cos(angle);
        sinAngle = (float)Math.sin(angle);
        axisASquared = a * a;
        axisBSquared = b * b;
        height = h;
    }

    public boolean inBounds(float x, float y, float z) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY && minZ <= z && z <= maxZ;
    }

    public boolean contains(float x, float y, float z) {
        float dx = x - centerX;
        float dy = y - centerY;

        // rotate the offset into the ellipse's own axes
        double xx = (dx * cosAngle + dy * sinAngle);
        double yy = (-dx * sinAngle + dy * cosAngle);
        boolean ellipse =  ((xx * xx) / axisASquared + (yy * yy) / axisBSquared) <= 1;

        float h = z - centerZ;

        // Both tests must pass, and the z limits are inclusive. With centerZ 0, height 2, a = 2, b
        // = 1 and angle 0, point (1, 0, 1) is accepted, since 1/4 <= 1 and h = 1 sits on the top
        // edge.
        return (ellipse && (-height / 2) <= h && h <= (height / 2));
    }

}
