/*
 * Coordinate list element named coordinates, set up with null and zero.
 */
package geo.shape;

import elements.CoordinateListElement;

public class PolygonCoordinates extends CoordinateListElement {
    public PolygonCoordinates() { super(null, 0, "coordinates"); }
}
