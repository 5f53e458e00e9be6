package app.shape;

import geometry.BoundingBox;

/**
 * Tests points against an ellipse in the x-y plane rotated by an angle in radians, plus a
 * rectangular bounds check; z is ignored.
 */
public class RotatedEllipse implements Region {

    public float centerX;
    public float centerY;
    public float axisASquared;
    public float axisBSquared;
    public float cosAngle;
    public float sinAngle;
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public RotatedEllipse(float centerX, float centerY, float a, float b, float angle, BoundingBox bounds) {
        this.centerX = centerX;
        this.centerY = centerY;
        minX = bounds.getMinX();
        maxX = bounds.getMaxX();
        minY = bounds.getMinY();
        maxY = bounds.getMaxY();
        cosAngle = (float)Math.cos(angle);
        sinAngle = (float)Math.sin(angle);
        axisASquared = a * a;
        axisBSquared = b * b;
    }

    public boolean inBounds(float x, float y, float z) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean contains(float x, float y, float z) {
        float dx = x - centerX;
        float dy = y - centerY;

        // rotate the offset into the ellipse's own axes
        double xx = (dx * cosAngle + dy * sinAngle);
        double yy = (-dx * sinAngle + dy * cosAngle);
        // Axis a lies along the rotated x direction. With angle 0, a = 2 and b = 1, point (2,0)
        // gives 1 <= 1 and is inside; with angle pi/2, point (1.5,0) misses and (0,1.5) is inside.
        // A zero axis yields Infinity or NaN here, so no point passes.
        return ((xx * xx) / axisASquared + (yy * yy) / axisBSquared) <= 1;
    }
}
