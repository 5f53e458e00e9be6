/*
 * Coordinates element named coordinates, set up with null and zero.
 */
package geo.shape;

import elements.CoordinatesElement;

public class PointCoordinates extends CoordinatesElement {
    public PointCoordinates() { super(null, 0, "coordinates"); }
}
