/*
 * Collection of cylinders. readBody takes the base values, readMembers collects cylinderMember
 * children through GeometryParsers, and getSrsDimension returns 15, matching GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiCylinder extends MultiGeometry implements Serializable {
	public MultiCylinder() {
	}

	public MultiCylinder(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	/**
	 * The no-argument constructor leaves members null until readMembers runs.
	 */
	public static MultiCylinder parse(ElementReader reader) {
		return new MultiCylinder();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Replaces members with a newly read list; with no cylinderMember the list is empty.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector cylinders = GeometryParsers.createList(reader);
		
		GeometryParsers.readCylinderMembers(cylinders, reader);
		
		members = cylinders;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 15;
	}
}
