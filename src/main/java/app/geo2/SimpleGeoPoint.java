package app.geo2;

public class SimpleGeoPoint implements GeoPoint {

    public double posY;
    public double posX;

    /**
     * Both coordinates take y, e.g. SimpleGeoPoint(2) is (2, 2).
     */
    public SimpleGeoPoint(double y) {
        this.posY = y;
        this.posX = posY;
    }

    public SimpleGeoPoint(double x, double y) {
        this.posX = x;
        this.posY = y;
    }

    @Override
    public GeoPoint copy() {
        return new SimpleGeoPoint(posX,  posY);
    }

    @Override
    public double getX() {
        return posX;
    }

    /**
     * Returns a negative integer, zero, or a positive integer if this object is
     * less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(Object o) {
        // Points within 0.00001 on both axes compare as 0. A point smaller on both axes is -1, and
        // larger on both is 1. Mixed cases compare x + y, as the dominance cases do: (3,0) against
        // (0,1) gives 1. Ties fall back to x, then y.
        GeoPoint location = (GeoPoint) o;
        if (almostEquals(location))
            return 0;
        if (posX<location.getX() && posY<location.getY())
            return -1;
        if (posX>location.getX() && posY>location.getY())
            return 1;
        
        double diff = posX - location.getX() + posY - location.getY();
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        }

        diff = posX - location.getX();
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        }

        diff = posY - location.getY();
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        }

        return 0;

    }

    @Override
    public boolean almostEquals(GeoPoint location) {
        // Strict tolerance of 0.00001 on each axis.
        return (Math.abs(location.getX() - posX) < 0.00001)
                && (Math.abs(location.getY() - posY) < 0.00001);
    }

    @Override
    public boolean isWithin(GeoPoint location, GeoPoint location1) {
        // Bounds are inclusive. The first point is the minimum corner and the second the maximum;
        // swapped corners match only points on a shared edge.
        return (location.getX() <= posX && posX <= location1.getX()
                && location.getY() <= posY && posY <= location1.getY());
    }

    @Override
    public double getY() {
        return posY;
    }

    @Override
    public GeoPoint midpoint(GeoPoint point) {
        // Returns a new point; neither input changes.
        return new SimpleGeoPoint((this.posX + point.getX()) * 0.5,
                (this.posY + point.getY()) * 0.5);
    }

    @Override
    public void setLocation(GeoPoint location) {
        // Only the coordinates are copied; no reference to location is kept.
        this.posX = location.getX();
        this.posY = location.getY();
    }
}
