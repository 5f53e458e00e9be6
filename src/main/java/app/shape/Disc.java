package app.shape;

/**
 * Measures the distance from a point to the disc's centre, returning -1 when the point lies
 * outside.
 */
public class Disc implements DistanceShape {

    public float centerX;
    public float centerY;
    public float radius;
    public float radiusSquared;

    public static final double squaredLength(float a, float b) {
        return a * a + b * b;
    }

    public final float distanceTo(float x, float y) {
        float xx = x - this.centerX;
        if (xx < 0) xx = -xx;
        // Per-axis checks reject far points before any multiplication; with radius 5, point (6,0)
        // exits here.
        if (xx > this.radius)
            return -1;
        float yy = y - this.centerY;
        if (yy < 0) yy = -yy;
        if (yy > this.radius)
            return -1;

        double dd = squaredLength(xx, yy);
        // With centre (0,0) and radius 5, point (3,4) gives 25 and returns 5, while (4,4) gives 32
        // and returns -1.
        return (dd > this.radiusSquared)? -1 : (float)Math.sqrt(dd);

    }

    public void setCircle(float centerX, float centerY, float r) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = r;
        this.radiusSquared = r * r;
    }
}
