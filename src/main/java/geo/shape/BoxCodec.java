/*
 * Binding that reads a Box element. It opens the Box tag, has the Box read its header values and
 * then its content in two calls, closes the tag and returns the Box; matches checks for a Box
 * element.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class BoxCodec implements Mapper, Mapping {
	@Override
	public final Object read(Object obj, ReaderContext context) throws ParseException2 {
		// A given Box is filled in place, otherwise a new one is created from the reader.
		Box box = (Box) (obj == null ? Box.createFromReader((ElementReader) context) : obj);
		
		ElementReader reader = (ElementReader) context;
		
		reader.startElement(null, "Box");
		
		box.writeBody(reader);
		
		reader.startContent(null, "Box");
		
		box.writeContent(reader);
		
		reader.endElement(null, "Box");

		return box;
	}
	
	@Override
	public final boolean matches(ReaderContext context) throws ParseException2 {
		return context.hasElement(null, "Box");
	}
}
