/*
 * Elliptic cylinder geometry: an ellipse (centre, semi-axes a and b, rotation phi) extruded by a
 * thickness, read through the element reader and turned into a bounding box. writeElement reads
 * the whole element: open tag, base values, a, b, phi and thickness, content through mapping 44,
 * close. readBody and writeBody each perform only the header or the content half. The object acts
 * as its own coordinate holder, and getSrsDimension returns 14, the code GeometryFactory maps to
 * EllipticCylinder.
 */
package geo.shape;

import geometry.Coordinate;
import java.io.Serializable;
import binding.ParseException2;
import xml.ElementReader;

public class EllipticCylinder extends AbstractGeometry implements geometry.EllipticCylinderGeometry, geometry.CoordinateValues, Serializable {
	public float x;
	public float y;
	public float z;
	public float semiMajor;
	public float semiMinor;
	public float angle;
	public float thickness;
	
	public EllipticCylinder() {
	}

	public EllipticCylinder(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	public static EllipticCylinder parse(ElementReader reader) {
		return new EllipticCylinder();
	}

	/**
	 * Centre coordinates are not read here; only setCoordinates assigns them.
	 */
	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		semiMajor = reader.readFloat(null, "a");
		semiMinor = reader.readFloat(null, "b");
		angle = reader.readFloat(null, "phi");
		thickness = reader.readFloat(null, "thickness");
		
		reader.end();
	}
	
	public final void writeBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.mappingFor(44).read(this, reader);
		
		reader.end();
	}
	
	public final void writeElement(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.startElement(null, "EllipticCylinder");
		
		readBase(reader);
		
		semiMajor = reader.readFloat(null, "a");
		semiMinor = reader.readFloat(null, "b");
		angle = reader.readFloat(null, "phi");
		thickness = reader.readFloat(null, "thickness");
		
		reader.startContent(null, "EllipticCylinder");
		
		reader.mappingFor(44).read(this, reader);
		
		reader.endElement(null, "EllipticCylinder");
		
		reader.end();
	}

	@Override
	public geometry.CoordinateValues asCoordinates() {
		return this;
	}

	@Override
	public int getSrsDimension() {
		return 14;
	}

	@Override
	public float getSemiMajor() {
		return semiMajor;
	}
	
	@Override
	public float getThickness() {
		return thickness;
	}

	@Override
	public int getCoordinateDimension() {
		// z not NaN gives 3, else y not NaN gives 2, else 1; a fresh object reports 3 because
		// fields start at 0.
		return !Float.isNaN(z) ? 3 : (!Float.isNaN(y) ? 2 : 1);
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getZ() {
		return z;
	}

	@Override
	public geometry.BoundingBox toBuilder() {
		// Uses the same half-height r, half-width s and shifts as Ellipse. Only the top and bottom
		// points carry z plus or minus half the thickness, while the side points stay at z. With
		// a=2, b=1, phi=0, centre at the origin and thickness 4, the points are (0,1,2),
		// (0,-1,-2), (2,0,0) and (-2,0,0).
		float a2 = semiMajor * semiMajor;
		float b2 = semiMinor * semiMinor;
		
		float cos = (float) Math.cos(angle);
		float cos2 = cos * cos;
		
		float sin = (float) Math.sin(angle);
		float sin2 = sin * sin;
		
		float r = (float) Math.sqrt(a2 * sin2 + b2 * cos2);
		float s = (float) Math.sqrt(a2 * cos2 + b2 * sin2);
		
		float left = this.x;
		float diff = (a2 - b2) * (cos * sin);
		float leftNumerator = diff / r;
		float right = this.y;
		float rightNumerator = diff / s;

		Box box = new Box();
		
		Coordinate coord = new Point2();
		
		coord.asCoordinates().setCoordinates(left + leftNumerator, right + r, z + thickness / 2);
		box.getBuilder().addPoint(coord);
		
		coord.asCoordinates().setCoordinates(left - leftNumerator, right - r, z - thickness / 2);
		box.getBuilder().addPoint(coord);

		coord.asCoordinates().setCoordinates(left + s, right + rightNumerator, z);
		box.getBuilder().addPoint(coord);

		coord.asCoordinates().setCoordinates(left - s, right - rightNumerator, z);
		box.getBuilder().addPoint(coord);
		
		return box;
	}

	@Override
	public float getAngle() {
		return angle;
	}
	
	@Override
	public float getSemiMinor() {
		return semiMinor;
	}

	@Override
	public void setCoordinates(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
