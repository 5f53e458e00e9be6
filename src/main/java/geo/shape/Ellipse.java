/*
 * Ellipse geometry made of a centre x, y, z, semi-axes a and b and rotation phi, read through the
 * element reader and turned into an axis-aligned bounding box. writeElement reads the whole
 * element: open tag, base values, a, b and phi, content through mapping 42, close. readBody and
 * writeBody each do only the header or the content half. The object acts as its own coordinate
 * holder, and getSrsDimension returns 10, the code GeometryFactory maps to Ellipse.
 */
package geo.shape;

import geometry.Coordinate;
import java.io.Serializable;
import binding.ParseException2;
import xml.ElementReader;

public class Ellipse extends AbstractGeometry implements geometry.EllipseGeometry, geometry.CoordinateValues, Serializable {
	public float x;
	public float y;
	public float z;
	public float semiMajor;
	public float semiMinor;
	public float angle;

	public Ellipse() {
	}
	
	public Ellipse(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	public static Ellipse parse(ElementReader reader) {
		return new Ellipse();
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
		
		reader.end();
	}
	
	public final void writeBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.mappingFor(42).read(this, reader);
		
		reader.end();
	}

	public final void writeElement(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.startElement(null, "Ellipse");
		
		readBase(reader);
		
		semiMajor = reader.readFloat(null, "a");
		semiMinor = reader.readFloat(null, "b");
		angle = reader.readFloat(null, "phi");
		
		reader.startContent(null, "Ellipse");
		
		reader.mappingFor(42).read(this, reader);
		
		reader.endElement(null, "Ellipse");
		
		reader.end();
	}

	@Override
	public geometry.CoordinateValues asCoordinates() {
		return this;
	}

	@Override
	public int getSrsDimension() {
		return 10;
	}

	@Override
	public float getSemiMajor() {
		return semiMajor;
	}

	@Override
	public int getCoordinateDimension() {
		// z not NaN gives 3, else y not NaN gives 2, else 1; a fresh Ellipse reports 3 because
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
		// Bounds the rotated ellipse by its four extreme points, with phi in radians as Math.cos
		// and Math.sin take it. r is the half-height sqrt(a²sin²+b²cos²) and s is the half-width
		// sqrt(a²cos²+b²sin²). diff/r and diff/s shift the top, bottom and side points off the
		// centre lines. With a=2, b=1, phi=0: r=1, s=2, diff=0, giving points (x, y±1) and (x±2,
		// y). If a and b are both 0, r and s are 0 and the shifts are 0/0, which is NaN.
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
		
		coord.asCoordinates().setCoordinates(left + leftNumerator, right + r, z);
		box.getBuilder().addPoint(coord);
		
		coord.asCoordinates().setCoordinates(left - leftNumerator, right - r, z);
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
