/*
 * Maps enumTopic elements onto EnumElement objects; matches tests the reader position, and read
 * fills the given object or a new one.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class EnumTopicCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"enumTopic");
	}
	public final Object read(Object value,ReaderContext reader)throws ParseException2{
		EnumElement t=(EnumElement)(value==null? EnumElement.create((ElementReader)reader):value);
		ElementReader r=(ElementReader)reader;
		r.requireStart(null,"enumTopic");
		t.readFrom(r);
		// Entering the element lets writeTo read its nested content.
		r.startElement(null,"enumTopic");
		t.writeTo(r);
		r.endElement(null,"enumTopic");
		return t;
	}
}
