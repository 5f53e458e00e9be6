/*
 * Collection of ellipses. readBody takes the base values, readMembers collects ellipseMember
 * children through GeometryParsers, and getSrsDimension returns 12, matching GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiEllipse extends MultiGeometry implements Serializable {
	public MultiEllipse() {
	}
	
	public MultiEllipse(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	/**
	 * The no-argument constructor leaves members null until readMembers runs.
	 */
	public static MultiEllipse parse(ElementReader reader) {
		return new MultiEllipse();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Replaces members with a newly read list; with no ellipseMember the list is empty.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector ellipses = GeometryParsers.createList(reader);
		
		GeometryParsers.readEllipseMembers(ellipses, reader);
		
		members = ellipses;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 12;
	}
}
