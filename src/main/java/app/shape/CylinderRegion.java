package app.shape;

import geometry.BoundingBox;

/**
 * Tests points against an upright cylinder: a circle in x-y around the centre, plus a z band of
 * the given height centred on centerZ. A box check covers all three axes.
 */
public class CylinderRegion implements Region {

    public float centerX;
    public float centerY;
    public float centerZ;
    public float radiusSquared;
    public float height;
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;

    public CylinderRegion(float x, float y, float z, float r, float h, BoundingBox bounds) {
        centerX = x;
        centerY = y;
        centerZ = z;
        radiusSquared = r * r;
        minX = bounds.getMinX();
        maxX = bounds.getMaxX();
        minY = bounds.getMinY();
        maxY = bounds.getMaxY();
        minZ = bounds.getMinZ();
        maxZ = bounds.getMaxZ();
        height = h;
    }

    public boolean inBounds(float x, float y, float z) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY && minZ <= z && z <= maxZ;
    }

    public boolean contains(float x, float y, float z) {
        float dx = x - centerX;
        float dy = y - centerY;

        boolean inCircle = (dx * dx + dy * dy) <= radiusSquared;
        float h = z - centerZ;

        // Both z limits are inclusive, so centerZ 10 and height 4 accept z from 8 to 12; a
        // negative height makes the band empty, so no point passes.
        return (inCircle && (-height / 2) <= h && h <= (height / 2));
    }


}
