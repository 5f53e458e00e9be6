/*
 * Rebuilds geometry for scheduling. A point in its default mode becomes a new factory shape with
 * the same coordinates and mode. A collection is rebuilt member by member, through recursion, into
 * a new factory collection. Anything else, including a point in a non-default mode, is returned as
 * the same object.
 */
package app.schedule2;

import geometry.Geometry;
import geometry.GeometryCollection;
import geometry.BaseGeometryFactory;
import geometry.MutablePoint;
import geometry.PointGeometry;
import geometry.Shape;

public class GeometryConverter {

	public static Geometry convert(Geometry geom) {
		if (geom instanceof PointGeometry) {
			PointGeometry toMove = (PointGeometry) geom;

			if (toMove.getMode() == toMove.getDefaultMode()) {
				Shape shape = (Shape) BaseGeometryFactory.getInstance().create(9, null, null);
				MutablePoint pt = shape.getPoint();
				pt.setCoordinates(toMove.getX(), toMove.getY(), toMove.getZ());
				pt.setMode(toMove.getMode());
				return shape;

			}
		}
		else if (geom instanceof GeometryCollection) {

			GeometryCollection result = (GeometryCollection)
					BaseGeometryFactory.getInstance().create(12,
					null, null);
			GeometryCollection c = (GeometryCollection) geom;

			for (int i = 0; i < c.size(); i++) {
				Geometry toAdd = convert(c.getGeometry(i));

				result.getGeometries().add(toAdd);
			}

			return result;
		}
		return geom;
	}

}
