/*
 * Collection of circles. readBody takes the base values, readMembers collects circleMember
 * children through GeometryParsers, and getSrsDimension returns 11, matching GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiCircle extends MultiGeometry implements Serializable {
	public MultiCircle() {
	}
	
	public MultiCircle(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	public static MultiCircle parse(ElementReader reader) {
		return new MultiCircle();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Builds a new list and assigns it only after all members parse, so earlier members are
	 * replaced and a parse failure leaves the old list.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector circles = GeometryParsers.createList(reader);
		
		GeometryParsers.readCircleMembers(circles, reader);
		
		members = circles;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 11;
	}
}
