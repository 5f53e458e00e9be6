/*
 * Serves as both mapper and mapping for MultiPoint. accepts reports whether the reader is at a
 * MultiPoint element. read fills a given bean, or one made from the reader, in a fixed order:
 * enter the element, body, enter the content, members, exit.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**
 * Reads MultiPoint elements.
 */
public class MultiPointSerializer implements Mapper, Mapping {

    @Override
    public final Object read(Object bean, ReaderContext context) throws ParseException2 {
        // A null bean means a new MultiPoint from MultiPoint.parse. The context must be an
        // ElementReader, or the cast throws.
        MultiPoint multiPoint = (MultiPoint) (bean == null ? MultiPoint.parse((ElementReader) context) : bean);
        ElementReader reader = (ElementReader) context;
        reader.enterElement(null, "MultiPoint");
        multiPoint.readBody(reader);
        reader.enterContent(null, "MultiPoint");
        multiPoint.readMembers(reader);
        reader.exitElement(null, "MultiPoint");
        return multiPoint;
    }

    @Override
    public final boolean accepts(ReaderContext context) throws ParseException2 {
        return context.isAt(null, "MultiPoint");
    }
}
