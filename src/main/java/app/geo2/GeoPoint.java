/*
 * Contract for a two-dimensional point with approximate equality, box containment, a midpoint, a
 * copy and a raw Comparable ordering.
 */
package app.geo2;

public interface GeoPoint extends Comparable {

    public boolean almostEquals(GeoPoint location);

    public double getX();

    public double getY();

    public boolean isWithin(GeoPoint location, GeoPoint location1);

    public void setLocation(GeoPoint location);

    public GeoPoint midpoint(GeoPoint location);

    public GeoPoint copy();

}
