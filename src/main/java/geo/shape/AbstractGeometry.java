/*
 * Common base for the geometry classes here, keeping a gml id and an SRS name that subclasses fill
 * from the reader.
 */
package geo.shape;

import binding.ParseException2;
import xml.ElementReader;

public abstract class AbstractGeometry implements geometry.Geometry {
	public String gmlId;
	public String srsName;
	
	public AbstractGeometry() {
	}
	
	/**
	 * Takes srsName first, the reverse of the field order.
	 */
	public AbstractGeometry(String srsName, String gmlId) {
		this.gmlId = gmlId;
		this.srsName = srsName;
	}
	
	/**
	 * Overwrites both fields from "gid" and "srsName", even with null. Shape readers call it
	 * before reading their own values.
	 */
	public final void readBase(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		gmlId = reader.readString(null, "gid", null);
		srsName = reader.readString(null, "srsName", null);
		
		reader.end();
	}
}
