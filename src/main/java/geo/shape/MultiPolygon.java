/*
 * Collection of polygons. readMembers gathers polygonMember children through GeometryParsers, and
 * getPolygon returns a member typed as a polygon. getSrsDimension returns 8, matching
 * GeometryFactory.
 */
package geo.shape;

import java.io.Serializable;
import java.util.Vector;
import binding.ParseException2;
import xml.ElementReader;

public class MultiPolygon extends MultiGeometry implements geometry.MultiPolygonGeometry, Serializable {
	public MultiPolygon() {
	}
	
	public MultiPolygon(String srsName, String gmlId) {
		super(srsName, gmlId);
	}

	public static MultiPolygon parse(ElementReader reader) {
		return new MultiPolygon();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	/**
	 * Replaces members with a newly read list; with no polygonMember the list is empty.
	 */
	public final void readMembers(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		Vector polygons = GeometryParsers.createList(reader);
		
		GeometryParsers.readPolygonMembers(polygons, reader);
		
		members = polygons;
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 8;
	}

	@Override
	public geometry.PolygonGeometry getPolygon(int index) {
		// The cast throws ClassCastException if addMember put in a non-polygon geometry.
		return (geometry.PolygonGeometry) super.getMember(index);
	}
}
