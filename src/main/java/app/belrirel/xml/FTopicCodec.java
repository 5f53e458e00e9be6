/*
 * Maps fTopic elements onto FloatElement objects, filling the given object or a new one when value
 * is null.
 */
package app.belrirel.xml;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class FTopicCodec implements Mapper,Mapping {
	public final boolean matches(ReaderContext rc)throws ParseException2 {
		return rc.isAt(null,"fTopic");
	}
	/**
	 * A value of another type fails the cast with ClassCastException.
	 */
	public final Object read(Object value,ReaderContext reader)throws ParseException2{
		FloatElement t=(FloatElement)(value==null? FloatElement.create((ElementReader)reader):value);
		ElementReader r=(ElementReader)reader;
		r.requireStart(null,"fTopic");
		t.readFrom(r);
		r.startElement(null,"fTopic");
		t.writeTo(r);
		r.endElement(null,"fTopic");
		return t;
	}
}
