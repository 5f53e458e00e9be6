/*
 * Maps dtTopic elements onto DateTimeElement objects in a fixed order: check the start tag, read
 * header data, enter the element, read content, leave it.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**Reads dtTopic elements*/
public class DtTopicCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"dtTopic");
	}
	/**Reads a dtTopic element*/
	public final Object read(Object value,ReaderContext reader)throws ParseException2{
		DateTimeElement t=(DateTimeElement)(value==null? DateTimeElement.create((ElementReader)reader):value);
		ElementReader r=(ElementReader)reader;
		r.requireStart(null,"dtTopic");
		t.readFrom(r);
		r.startElement(null,"dtTopic");
		t.writeTo(r);
		r.endElement(null,"dtTopic");
		// Returns the same object it filled, so a passed value comes back updated.
		return t;
	}
}
