/*
 * Maps dayTopic elements onto LinkElement objects; read reuses a non-null value by casting it to
 * LinkElement, so callers must pass that type or null.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**Reads dayTopic elements*/
public class DayTopicCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"dayTopic");
	}
	/**Reads a DayTopic element*/
	public final Object read(Object value,ReaderContext reader)throws ParseException2{
		LinkElement t=(LinkElement)(value==null? LinkElement.create((ElementReader)reader):value);
		ElementReader r=(ElementReader)reader;
		r.requireStart(null,"dayTopic");
		t.readFrom(r);
		r.startElement(null,"dayTopic");
		// writeTo reads the content between the tags, and endElement then expects the closing
		// dayTopic tag.
		t.writeTo(r);
		r.endElement(null,"dayTopic");
		return t;
	}
}
