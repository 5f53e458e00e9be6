/*
 * Collection of elliptic cylinders. readBody takes the base values, readMembers collects
 * ellipticCylinderMember children through GeometryParsers, and getSrsDimension returns 16,
 * matching GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiEllipticCylinder extends MultiGeometry implements Serializable {
	public MultiEllipticCylinder() {
	}

	public MultiEllipticCylinder(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	/**
	 * The no-argument constructor leaves members null until readMembers runs.
	 */
	public static MultiEllipticCylinder parse(ElementReader reader) {
		return new MultiEllipticCylinder();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Assigns members only once every member has parsed, so a parse failure keeps the old list;
	 * with no matching children the new list is empty.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector ellipticCylinders = GeometryParsers.createList(reader);
		
		GeometryParsers.readEllipticCylinderMembers(ellipticCylinders, reader);
		
		members = ellipticCylinders;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 16;
	}
}
