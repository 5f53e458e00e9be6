/*
 * Maps categoryTopic elements onto StringElement objects: matches tests the reader position, and
 * read fills the given object or a fresh one.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**Reads categoryTopic elements*/
public class CategoryTopicCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"categoryTopic");
	}
	/**Reads a CategoryTopic element*/
	public final Object read(Object value,ReaderContext reader)throws ParseException2{
		StringElement t=(StringElement)(value==null? StringElement.create((ElementReader)reader):value);
		ElementReader r=(ElementReader)reader;
		r.requireStart(null,"categoryTopic");
		// readFrom runs before the start tag is consumed, and writeTo runs only after
		// startElement.
		t.readFrom(r);
		r.startElement(null,"categoryTopic");
		t.writeTo(r);
		r.endElement(null,"categoryTopic");
		return t;
	}
}
