/*
 * Binding for Circle elements that follows the same steps as the Box codec. It opens the Circle
 * tag, has the Circle read its header, starts the content, reads it, closes the tag and returns
 * the Circle.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class CircleCodec implements Mapper, Mapping {
	@Override
	public final Object read(Object obj, ReaderContext context) throws ParseException2 {
		// A null obj means a new Circle is built from the reader; otherwise the caller's object is
		// filled.
		Circle circle = (Circle) (obj == null ? Circle.createFromReader((ElementReader) context) : obj);

		ElementReader reader = (ElementReader) context;
		
		reader.startElement(null, "Circle");
		
		circle.writeBody(reader);
		
		reader.startContent(null, "Circle");
		
		circle.writeContent(reader);
		
		reader.endElement(null, "Circle");

		return circle;
	}
	
	@Override
	public final boolean matches(ReaderContext context) throws ParseException2 {
		return context.hasElement(null, "Circle");
	}
}
