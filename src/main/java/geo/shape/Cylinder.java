/*
 * Cylinder geometry made of a centre x, y, z plus radius and thickness, read through the element
 * reader and turned into a bounding box. writeElement reads the whole element in order: open tag,
 * base values, r and thickness, content through mapping 43, close. readBody reads only the header
 * values and writeBody only the content. getSrsDimension returns 13, the code GeometryFactory maps
 * to Cylinder.
 */
package geo.shape;

import geometry.Coordinate;
import geometry.CoordinateValues;
import java.io.Serializable;
import binding.ParseException2;
import xml.ElementReader;

public class Cylinder extends AbstractGeometry implements geometry.CylinderGeometry, geometry.CoordinateValues, Serializable {
	public float x;
	public float y;
	public float z;
	public float radius;
	public float thickness;
	
	public Cylinder() {
	}
	
	public Cylinder(String srsName, String gmlId) {
		super(srsName, gmlId);
	}
	
	public static Cylinder parse(ElementReader reader) {
		return new Cylinder();
	}
	
	/**
	 * x, y and z are not read here; setCoordinates is the only method shown that assigns them.
	 */
	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		radius = reader.readFloat(null, "r");
		thickness = reader.readFloat(null, "thickness");
		
		reader.end();
	}
	
	public final void writeBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.mappingFor(43).read(this, reader);
		
		reader.end();
	}
	
	public final void writeElement(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.startElement(null, "Cylinder");
		
		readBase(reader);
		
		radius = reader.readFloat(null, "r");
		thickness = reader.readFloat(null, "thickness");
		
		reader.startContent(null, "Cylinder");
		
		reader.mappingFor(43).read(this, reader);
		
		reader.endElement(null, "Cylinder");
		
		reader.end();
	}
	
	@Override
	public geometry.CoordinateValues asCoordinates() {
		return this;
	}

	@Override
	public int getSrsDimension() {
		return 13;
	}
	
	@Override
	public float getThickness() {
		return thickness;
	}
	
	@Override
	public int getCoordinateDimension() {
		// z not NaN gives 3, else y not NaN gives 2, else 1. Fields start at 0, not NaN, so a
		// fresh Cylinder reports 3.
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
		// Corners are the centre plus and minus radius in x and y and half the thickness in z. For
		// example x=y=z=0, radius 1, thickness 2 gives (1,1,1) and (-1,-1,-1).
		Box box = new Box();
		
		Coordinate coord = new Point2();
		
		CoordinateValues values = coord.asCoordinates();
		
		values.setCoordinates(x + radius, y + radius, z + thickness / 2);
		box.getBuilder().addPoint(coord);
		
		CoordinateValues lowerValues = coord.asCoordinates();
		
		lowerValues.setCoordinates(x - radius, y - radius, z - thickness / 2);
		box.getBuilder().addPoint(coord);
		
		return box;
	}

	@Override
	public float getRadius() {
		return radius;
	}

	@Override
	public void setCoordinates(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
