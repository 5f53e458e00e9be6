package app.shape;

import geometry.BoundingBox;

/**
 * Tests points against a circle in the x-y plane, with a separate rectangular bounds check; both
 * methods ignore z.
 */
public class CircleArea implements Region {

    public float centerX;
    public float centerY;
    public float radiusSquared;
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public CircleArea(float centerX, float centerY, float radius, BoundingBox bounds) {
        this.centerX = centerX;
        this.centerY = centerY;
        // Storing the square lets contains compare distances without a square root.
        this.radiusSquared = radius * radius;
        minX = bounds.getMinX();
        maxX = bounds.getMaxX();
        minY = bounds.getMinY();
        maxY = bounds.getMaxY();
    }

    public boolean inBounds(float x, float y, float z) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean contains(float x, float y, float z) {
        float dx = x - centerX;
        float dy = y - centerY;
        // The boundary counts as inside: with centre (0,0) and radius 2 the limit is 4, and point
        // (2,0) gives 4 <= 4.
        return (dx * dx + dy * dy) <= radiusSquared;
    }
}
