/*
 * Static helpers that fill a caller's Vector with the repeated child elements of a collection.
 * Each helper brackets its work with reader.begin(list) and reader.end(). It then loops while the
 * next element qualifies, either by element name or by a mapping's matches check, appending one
 * parsed item per pass in document order. The Multi classes call createList and then one of these,
 * and store the list as their members. With no qualifying element the list is left as it was.
 */
package geo.shape;

import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public abstract class GeometryParsers {
	/**
	 * The reader is not used; each call returns a new empty Vector.
	 */
	public static Vector createList(ElementReader reader) {
		return new Vector();
	}
	
	public static void readLineStringMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		// The loop ends only when hasElement finds no further lineStringMember, so each pass
		// relies on startContent through endElement moving past one member.
		while (reader.hasElement(null, "lineStringMember")) {
			reader.startContent(null, "lineStringMember");
			// parse only allocates an empty LineString; writeElement then reads its tag, values
			// and content.
			LineString lineString = LineString.parse(reader);
			lineString.writeElement(reader);
			reader.endElement(null, "lineStringMember");
			
			members.add(lineString);
		}
		
		reader.end();
	}
	
	public static void readPointMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.hasElement(null, "pointMember")) {
			reader.startContent(null, "pointMember");
			// Points go through create and writeBody, not parse and writeElement as line strings
			// do.
			Point2 point = Point2.create(reader);
			point.writeBody(reader);
			reader.endElement(null, "pointMember");
			
			members.add(point);
		}
		
		reader.end();
	}
	
	public static void readCurveMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		// Loops on a mapping's matches check instead of an element name. read gets null, so each
		// stored object is whatever the mapping returns.
		while (reader.mappingFor(33).matches(reader)) {
			members.add(reader.mappingFor(33).read(null, reader));
		}
		
		reader.end();
	}
	
	public static void readSurfaceMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.mappingFor(34).matches(reader)) {
			members.add(reader.mappingFor(34).read(null, reader));
		}
		
		reader.end();
	}
	
	public static void readSolidMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.mappingFor(35).matches(reader)) {
			members.add(reader.mappingFor(35).read(null, reader));
		}
		
		reader.end();
	}
	
	public static void readPrimitiveMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.mappingFor(38).matches(reader)) {
			members.add(reader.mappingFor(38).read(null, reader));
		}
		
		reader.end();
	}
	
	public static void readLinearRingMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		// Collects each innerBoundaryIs ring in order; nothing else is read here.
		while (reader.hasElement(null, "innerBoundaryIs")) {
			reader.startContent(null, "innerBoundaryIs");
			LinearRing linearRing = LinearRing.parse(reader);
			linearRing.writeElement(reader);
			reader.endElement(null, "innerBoundaryIs");
			
			members.add(linearRing);
		}
		
		reader.end();
	}
	
	public static void readPolygonMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.hasElement(null, "polygonMember")) {
			reader.startContent(null, "polygonMember");
			// Polygons use the same create and writeBody pair as points.
			Polygon polygon = Polygon.create(reader);
			polygon.writeBody(reader);
			reader.endElement(null, "polygonMember");
			
			members.add(polygon);
		}
		
		reader.end();
	}
	
	public static void readCircleMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.hasElement(null, "circleMember")) {
			reader.startContent(null, "circleMember");
			// Circles are made with createFromReader, as the Circle codec does for null input,
			// then filled by writeCircle.
			Circle circle = Circle.createFromReader(reader);
			circle.writeCircle(reader);
			reader.endElement(null, "circleMember");
			
			members.add(circle);
		}
		
		reader.end();
	}
	
	public static void readEllipseMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.hasElement(null, "ellipseMember")) {
			reader.startContent(null, "ellipseMember");
			Ellipse ellipse = Ellipse.parse(reader);
			ellipse.writeElement(reader);
			reader.endElement(null, "ellipseMember");
			
			members.add(ellipse);
		}
		
		reader.end();
	}
	
	public static void readCylinderMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.hasElement(null, "cylinderMember")) {
			reader.startContent(null, "cylinderMember");
			Cylinder cylinder = Cylinder.parse(reader);
			cylinder.writeElement(reader);
			reader.endElement(null, "cylinderMember");
			
			members.add(cylinder);
		}
		
		reader.end();
	}
	
	public static void readEllipticCylinderMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		while (reader.hasElement(null, "ellipticCylinderMember")) {
			reader.startContent(null, "ellipticCylinderMember");
			EllipticCylinder ellipticCylinder = EllipticCylinder.parse(reader);
			ellipticCylinder.writeElement(reader);
			reader.endElement(null, "ellipticCylinderMember");
			
			members.add(ellipticCylinder);
		}
		
		reader.end();
	}
	
	public static void readGeometryMembers(Vector members, ElementReader reader) throws ParseException2 {
		reader.begin(members);
		
		// Uses the same matches-then-read loop as the curve, surface, solid and primitive helpers,
		// here on mapping 17.
		while (reader.mappingFor(17).matches(reader)) {
			members.add(reader.mappingFor(17).read(null, reader));
		}
		
		reader.end();
	}
	
	public static void readOptions(Vector options, ElementReader reader) throws ParseException2 {
		reader.begin(options);
		
		while (reader.hasElement(null, "option")) {
			// Stores the value of each option element in order; repeated values are kept as
			// separate entries.
			options.add(reader.readValue(null, "option"));
		}
		
		reader.end();
	}
}
