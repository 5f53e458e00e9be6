/*
 * Line string geometry. writeElement reads its element in one pass: open tag, base values, content
 * through mapping 45, close. readBody and writeBody each do only one half, and getSrsDimension
 * returns 1, the code GeometryFactory maps to LineString.
 */
package geo.shape;

import java.io.Serializable;
import binding.ParseException2;
import xml.ElementReader;

public class LineString extends AbstractShape implements geometry.LineStringGeometry, Serializable {
	public LineString() {
	}
	
	public LineString(String srsName, String gmlId) {
		super(srsName, gmlId);
	}
	
	/**
	 * Returns an empty LineString; callers fill it with writeElement.
	 */
	public static LineString parse(ElementReader reader) {
		return new LineString();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	public final void writeBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.mappingFor(45).read(this, reader);
		
		reader.end();
	}
	
	public final void writeElement(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.startElement(null, "LineString");
		
		readBase(reader);
		
		reader.startContent(null, "LineString");
		
		reader.mappingFor(45).read(this, reader);
		
		reader.endElement(null, "LineString");
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 1;
	}
}
