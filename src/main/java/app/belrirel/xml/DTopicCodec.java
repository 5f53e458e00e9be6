/*
 * Maps dTopic elements onto DateElement objects: matches tests the reader position, and read fills
 * the given object, creating one when value is null.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**Reads dTopic elements*/
public class DTopicCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"dTopic");
	}
	/**Reads a DTopic element*/
	public final Object read(Object value,ReaderContext reader)throws ParseException2{
		DateElement t=(DateElement)(value==null? DateElement.create((ElementReader)reader):value);
		ElementReader r=(ElementReader)reader;
		// Checks that the reader is at a dTopic start tag before readFrom reads from it.
		r.requireStart(null,"dTopic");
		t.readFrom(r);
		r.startElement(null,"dTopic");
		t.writeTo(r);
		r.endElement(null,"dTopic");
		return t;
	}
}
