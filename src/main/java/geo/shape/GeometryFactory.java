/*
 * Maps integer geometry type codes to new instances of this package's classes, passing srsName and
 * gmlId to each two-argument constructor. Each code equals the getSrsDimension value of the class
 * it creates, for every such class shown. Multi classes made here start with an empty member list.
 */
package geo.shape;

public class GeometryFactory extends geometry.BaseGeometryFactory {
	public GeometryFactory() {
		super(null, true);
	}

	@Override
	public geometry.Geometry create(int type, String srsName, String gmlId) {
		if (type == 0) {
			return new Point2(srsName, gmlId);
		}
		if (type == 4) {
			return new Box(srsName, gmlId);
		}
		if (type == 9) {
			return new Circle(srsName, gmlId);
		}
		if (type == 1) {
			return new LineString(srsName, gmlId);
		}
		if (type == 2) {
			return new LinearRing(srsName, gmlId);
		}
		if (type == 3) {
			return new Polygon(srsName, gmlId);
		}
		if (type == 6) {
			return new MultiPoint(srsName, gmlId);
		}
		if (type == 8) {
			return new MultiPolygon(srsName, gmlId);
		}
		if (type == 7) {
			return new MultiLineString(srsName, gmlId);
		}
		if (type == 10) {
			return new Ellipse(srsName, gmlId);
		}
		if (type == 11) {
			return new MultiCircle(srsName, gmlId);
		}
		if (type == 12) {
			return new MultiEllipse(srsName, gmlId);
		}
		if (type == 13) {
			return new Cylinder(srsName, gmlId);
		}
		if (type == 14) {
			return new EllipticCylinder(srsName, gmlId);
		}
		if (type == 15) {
			return new MultiCylinder(srsName, gmlId);
		}
		if (type == 16) {
			return new MultiEllipticCylinder(srsName, gmlId);
		}
		
		// Codes with no branch, such as 5 or a negative value, give null.
		return null;
	}
}
