/*
 * Linear ring geometry, read like LineString but under the LinearRing tag and with mapping 46.
 * writeElement handles open tag, base values, content and close, while readBody or writeBody
 * handle one half each. getSrsDimension returns 2, matching GeometryFactory's code for it.
 */
package geo.shape;

import geometry.Ring;
import java.io.Serializable;
import binding.ParseException2;
import xml.ElementReader;

public class LinearRing extends AbstractShape implements Ring, Serializable {
	public LinearRing() {
	}
	
	public LinearRing(String srsName, String gmlId) {
		super(srsName, gmlId);
	}
	
	/**
	 * Empty ring for readLinearRingMembers to fill.
	 */
	public static LinearRing parse(ElementReader reader) {
		return new LinearRing();
	}

	public final void readBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		readBase(reader);
		
		reader.end();
	}
	
	public final void writeBody(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.mappingFor(46).read(this, reader);
		
		reader.end();
	}
	
	public final void writeElement(ElementReader reader) throws ParseException2 {
		reader.begin(this);
		
		reader.startElement(null, "LinearRing");
		
		readBase(reader);
		
		reader.startContent(null, "LinearRing");
		
		reader.mappingFor(46).read(this, reader);
		
		reader.endElement(null, "LinearRing");
		
		reader.end();
	}

	@Override
	public int getSrsDimension() {
		return 2;
	}
}
