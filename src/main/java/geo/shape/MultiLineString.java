/*
 * Collection of line strings. readMembers gathers lineStringMember children through
 * GeometryParsers, and getLineString returns a member typed as a line string. getSrsDimension
 * returns 7, matching GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiLineString extends MultiGeometry implements geometry.MultiLine, Serializable {
	public MultiLineString() {
	}
	
	public MultiLineString(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	public static MultiLineString parse(ElementReader reader) {
		return new MultiLineString();
	}

	@Override
	public geometry.LineStringGeometry getLineString(int index) {
		// The cast throws ClassCastException if addMember put in some other kind of geometry.
		return (geometry.LineStringGeometry) super.getMember(index);
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Replaces members with a newly read list; with no lineStringMember the list is empty.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector lineStrings = GeometryParsers.createList(reader);
		
		GeometryParsers.readLineStringMembers(lineStrings, reader);
		
		members = lineStrings;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 7;
	}
}
