/*
 * Collection of points. readMembers gathers pointMember children through GeometryParsers, and
 * getPoint returns a member typed as a point. getSrsDimension returns 6, matching GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiPoint extends MultiGeometry implements geometry.MultiPointGeometry, Serializable {
	public MultiPoint() {
	}
	
	public MultiPoint(String srsName, String gmlId) {
		super(srsName, gmlId);
	}
	
	public static MultiPoint parse(ElementReader reader) {
		return new MultiPoint();
	}

	@Override
	public geometry.PointGeometry getPoint(int index) {
		// The cast throws ClassCastException if addMember put in a non-point geometry.
		return (geometry.PointGeometry) super.getMember(index);
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Replaces members with a newly read list; with no pointMember the list is empty.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector points = GeometryParsers.createList(reader);
		
		GeometryParsers.readPointMembers(points, reader);
		
		members = points;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 6;
	}
}
