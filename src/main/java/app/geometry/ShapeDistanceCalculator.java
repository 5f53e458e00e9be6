package app.geometry;

import tree.Style;

import app.broker.BrokerApi;

import app.shape.Disc;
import app.shape.DistanceShape;

import geometry.BoundingBox;
import geometry.Coordinate;
import geometry.Geometry;
import geometry.LineStringGeometry;
import geometry.MultiPoint;
import geometry.Point2;
import geometry.Polygon;
import geometry.Polyline;
import geometry.Ring;

/**
 * Computes the distance between a circle center and the geometry of an item.
 *
 */
public class ShapeDistanceCalculator implements DistanceShape, ShapeDistance {

	/**
	 * All four are set by setCircle. maxDistanceSquared is the radius squared, so a radius of 3
	 * gives 9.
	 */
	public float pointX, pointY, maxDistance, maxDistanceSquared;

	/**
	 * Does the actual point-to-center measurement. The no-argument constructor uses a Disc.
	 */
	public DistanceShape calculator;

	public ShapeDistanceCalculator () {
		this.calculator = new Disc();
	}

	public ShapeDistanceCalculator (DistanceShape calculator) {
		this.calculator = calculator;
	}

	@Override
	public float distanceTo (float x, float y) {
		return this.calculator.distanceTo(x, y);
	}

	/**
	 * Computes the distance of the given item to the circle center.
	 * @param style
	 * @param session
	 * @return The distance, or -1.0 if the item falls outside the radius.
	 */
	@Override
	public float computeDistance (Style style, BrokerApi session) {
		// Stays at -1 for hidden items or those without bounds. It is also what gets returned if
		// an exception is caught before any assignment.
		double	distance = -1.0;

		try {
			if (style.isVisible() && style.getFont() != null) {
				// Handle item whose bounds are reduced to a single point
				BoundingBox font = style.getFont();
				// Bounds whose min equals max are a single point, which is measured directly.
				if (font.getMinX() == font.getMaxX() && font.getMinY() == font.getMaxY()) {
					distance = this.calculator.distanceTo(font.getMinX(), font.getMinY());
				}
				// The bounds are not known
				else if (font.getMinX() == 0.0f && font.getMaxX() == 1.0f &&
						font.getMinY() == 0.0f && font.getMaxY() == 1.0f) {
					distance = 0.0;
				}
				// The bounds are entirely beyond the radius
				else if (this.isOutsideRadius(font)) {
					// radius + 1 makes the final check return -1 without looking up the geometry.
					distance = this.maxDistance + 1.0f;
				} else {
					// Retrieve the geometry of the item
					Geometry geometry = session.lookup(style.getId()).getProperties();
					// Handle multi-points case
					if (geometry.getType() == 6) {
						MultiPoint points = (MultiPoint) geometry;
						// Compute distance along the point list
						for (int i = 0, n = points.getGeometryCount();
							i < n; i++) {
							Point2	coord = (Point2) points.getGeometry(i);
							if (i == 0) {
								// Only the first point may set a zero or negative distance. Later
								// points replace it only when positive and smaller.
								distance = this.distanceTo(coord.getX(), coord.getY());
							} else {
								double p = this.distanceTo(coord.getX(), coord.getY());
								if (p > 0.0 && (distance < 0.0 || p < distance)) {
									distance = p;
								}
							}
						}
					} 
					// Handle case of text
					else if (geometry.getType() == 7
							|| geometry.getType() == 8) {
						// Text items are ignored
						return -1.0f;
					}
					// Handle case of line string: closest positive vertex distance
					else if (geometry.getType() == 1) {
						// Same rule as for multi-points: the closest positive vertex distance
						// wins.
						Polyline line = (LineStringGeometry) geometry;
						for (int i = 0; i < line.getPointCount(); i++) {
							if (i == 0) {
								distance = this.calculator.distanceTo(line.getX(0), line.getY(0));
							} else {
								double p = this.calculator.distanceTo(line.getX(i), line.getY(i));
								if (p > 0.0 && (distance < 0.0 || p < distance)) {
									distance = p;
								}
							}
						}
					}
					// Handle case of polygon
					else if (geometry.getType() == 3) {
						// Check whether the circle center falls inside the polygon bounds
						if (this.containsPoint(font))
							distance = this.distanceToPolygon((Polygon)geometry);
							// the circle center falls outside the bounds
						else
							distance = this.distanceToRing(((Polygon)geometry).getExteriorRing());
					}
					else if (geometry.getType() == 1) {
						// Vertex distance only, not distance to the edges.
						distance = this.distanceToPolyline((Polyline)geometry);
					}
					// Handle any other geometry
					else {
						// Falls back to the middle of the bounds.
						distance = this.distanceToBoundsCenter(font);
					}
				}
			} else {
				distance = -1.0;
			}
		} catch (Exception e) {
			// Log the exception
			e.printStackTrace(System.err);
		}
		// Any value above the radius, including the radius + 1 marker and Double.MAX_VALUE,
		// becomes -1.
		return distance > this.maxDistance ? -1.0f : (float) distance;
	}

	/**
	 * Sets the coordinates and the radius of the circle.
	 * @param x
	 * @param y
	 * @param radius
	 */
	@Override
	public void setCircle (float x, float y, float radius) {
		// The calculator keeps its own circle, so it is updated here too. Call this before
		// computeDistance.
		this.pointX = x;
		this.pointY = y;
		this.maxDistance = radius;
		this.maxDistanceSquared = radius * radius;
		this.calculator.setCircle(x, y, radius);
	}

	/**
	 * Computes the distance to the middle point of the bounding box.
	 * @param font
	 * @return The computed distance.
	 */
	public final double distanceToBoundsCenter (BoundingBox font) {
		// Compute the distance with the bounding box middle point
		float	xm = font.getMinX() + (font.getMaxX() - font.getMinX()) / 2;
		// Midpoint example: x from 2 to 6 gives 4.
		float	ym = font.getMinY() + (font.getMaxY() - font.getMinY()) / 2;
		return this.calculator.distanceTo(xm, ym);
	}

	/**
	 * Computes the minimum distance between the vertices of a polyline and a point.
	 * @return The computed distance.
	 */
	public final double distanceToPolyline (Polyline polyline) {
		// An empty polyline returns Double.MAX_VALUE, which computeDistance turns into -1.
		double distance = Double.MAX_VALUE;
		// Go around the geometry points
		for (int i = 0, n = polyline.getPointCount(); i < n; i++) {
			double p = this.calculator.distanceTo(polyline.getX(i), polyline.getY(i));
			if (p < distance) distance = p;
		}
		return distance;
	}

	/**
	 * Tests whether the circle center falls inside the ring.
	 * @param ring
	 * @return The minimum distance from a ring vertex, or 0.0 if the point falls inside
	 * the ring.
	 */
	public final double distanceToRing (Ring ring) {
		// Ray casting toward +x on int-truncated coordinates: an odd crossing count means inside.
		// Positions that differ by less than one unit may be treated as equal.
		int	k, n = ring.getPointCount(), n1, n2, originSide,
		x0 = (int) this.pointX,
		y0 = (int) this.pointY,
		q1 = 0, dx, dy, px = 0, pi, qi;
		float	r;

		// Get the first vertex that is not on the horizontal of the circle center
		for (k = 0; k < n; k++) {
			// Start from a vertex off the center's horizontal, so px is set before any vertex
			// lying on that line is checked.
			if (y0 != (int) ring.getY(k)) break;
		}
		// Find the intersections of the edges with a horizontal from the circle center
		for (int i = 0, n0 = k; i < n; i++) {
			// Wraps to close the ring. With 4 points, the edge from vertex 3 ends at vertex 0.
			n1 = (n0 + 1) % n;
			dx = (int) (ring.getX(n1) - ring.getX(n0));
			dy = (int) (ring.getY(n1) - ring.getY(n0));
			// Ignore horizontal edges because no intersection can be determined 
			if (dy != 0) {
				// Compute the relative coordinates
				pi = x0 - (int) ring.getX(n0);
				qi = y0 - (int) ring.getY(n0);
				// Remember the origin of an edge ending on the horizontal,
				// on the right of the circle center
				if ((int) ring.getY(n1) == y0 && (int) ring.getX(n1) >= x0) px = (int) ring.getY(n0);
				if ((int) ring.getY(n0) == y0 && (int) ring.getX(n0) >= x0) {
					originSide = px > y0 ? 1 : 0;	// Origin extremity
					n2 = (int) ring.getY(n1) > y0 ? 1 : 0;	// Destination extremity
					// The edges meeting on the horizontal cross it: count that vertex once
					if (originSide != n2) {
						// A vertex on the horizontal is counted by both edges meeting there: r = 1
						// for one, r = 0 for the other. If the ring crosses, one count is removed;
						// if it only touches, the 2 counts leave parity unchanged.
						q1--;
					}
				}
				// Compute the relative y ratio on the cut-off
				r = (float) qi / dy;
				// Check the x ratio on the cut-off
				if (r >= 0.0 && r <= 1.0 && (r*dx) >= pi) {
					// Intersection effectively on the right
					q1++;
				}
			}
			n0 = n1;
		}
		// Inside gives 0. Outside gives the distance to the nearest vertex.
		return q1 % 2 != 0 ? 0.0 : this.distanceToPolyline(ring);
	}

	/**
	 * Tests whether the circle center falls inside the polygon.
	 * @param polygon
	 * @return The computed distance.
	 */
	public final double distanceToPolygon (Polygon polygon) {
		// Check whether the circle center falls inside the exterior ring
		double distance = this.distanceToRing(polygon.getExteriorRing());
		// A center exactly on an exterior vertex also yields 0 and goes on to the hole checks.
		if (distance > 0.0) {
			return distance;
		}
		// Check whether any interior ring contains the circle center
		for (int i = 0, n = polygon.getInteriorRingCount();
			i < n; i++) {
			// The bounds test skips the ring scan for holes whose box excludes the center.
			Ring ir = polygon.getInteriorRing(i);
			// Check for the bounds first
			if (this.containsPoint(ir.getBounds())
				// Then check whether the circle center falls inside this ring
				&& this.distanceToRing(ir) == 0.0) {
				// The circle center lies in a hole: use the distance to the hole vertices
				return this.distanceToPolyline(ir);
			}
		}
		// The circle center lies inside the polygon. So the distance is 0.
		return 0.0;
	}

	/**
	 * Inclusive on every side, so a center on the border counts as contained.
	 */
	public final boolean containsPoint (BoundingBox font) {
		if (font.getMinX() <= this.pointX && this.pointX <= font.getMaxX()
				&& font.getMinY() <= this.pointY && this.pointY <= font.getMaxY()) {
			return true;
		}
		return false;
	}

	/**
	 * Test whether the item bounds are entirely beyond the radius from the center.
	 * @param p
	 * @return True if they are beyond, false otherwise.
	 */
	public final boolean isOutsideRadius (BoundingBox p) {
		// Check whether the circle center is too far from at least one extremity
		if (((this.pointX <= p.getMinX() && this.pointY <= p.getMinY())
				&& (this.calculator.distanceTo(p.getMinX(), p.getMinY()) > this.maxDistance))
				|| ((this.pointX <= p.getMinX() && this.pointY >= p.getMaxY())
						&& (this.calculator.distanceTo(p.getMinX(), p.getMaxY()) > this.maxDistance))
						|| ((this.pointX >= p.getMaxX() && this.pointY >= p.getMaxY())
								&& (this.calculator.distanceTo(p.getMaxX(), p.getMaxY()) > this.maxDistance))
								|| ((this.pointX >= p.getMaxX() && this.pointY <= p.getMinY())
										&& (this.calculator.distanceTo(p.getMaxX(), p.getMinY()) > this.maxDistance))) {
			// When the center lies diagonally off a corner, that corner is the nearest box point.
			// If it is beyond the radius, so is the whole box.
			return true;
		} else if (p.getMinX() <= this.pointX && this.pointX <= p.getMaxX()) {
			// The center is within the x span, so only the vertical gap counts. For example,
			// center y 0, box min y 5 and radius 3 give true.
			if ((this.pointY <= p.getMinY() && p.getMinY() - this.pointY > this.maxDistance)
					|| (this.pointY >= p.getMaxY() && this.pointY - p.getMaxY() > this.maxDistance)) {
				// Bounding box is fully below or above the circle.
				return true;
			}
		}
		else if (p.getMinY() <= this.pointY && this.pointY <= p.getMaxY()) {
			// Same test mirrored: the center is within the y span, so only the horizontal gap
			// counts.
			if ((this.pointX <= p.getMinX() && p.getMinX() - this.pointX > this.maxDistance)
					|| (this.pointX >= p.getMaxX() && this.pointX - p.getMaxX() > this.maxDistance)) {
				return true;
			}
		}
		// The box may reach the circle, so the geometry decides.
		return false;
	}
}
