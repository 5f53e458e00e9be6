/*
 * Serves as both mapper and mapping for MultiPolygon. accepts checks that the reader is at a
 * MultiPolygon element. read fills the bean in order: enter the element, body, enter the content,
 * members, exit.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**
 * Reads MultiPolygon elements.
 */
public class MultiPolygonSerializer implements Mapper, Mapping {

    @Override
    public final Object read(Object bean, ReaderContext context) throws ParseException2 {
        // A null bean is replaced by MultiPolygon.parse on the reader. A context that is not an
        // ElementReader makes the cast throw.
        MultiPolygon multiPolygon = (MultiPolygon) (bean == null ? MultiPolygon.parse((ElementReader) context) : bean);
        ElementReader reader = (ElementReader) context;
        reader.enterElement(null, "MultiPolygon");
        multiPolygon.readBody(reader);
        reader.enterContent(null, "MultiPolygon");
        multiPolygon.readMembers(reader);
        reader.exitElement(null, "MultiPolygon");
        return multiPolygon;
    }

    @Override
    public final boolean accepts(ReaderContext context) throws ParseException2 {
        return context.isAt(null, "MultiPolygon");
    }
}
