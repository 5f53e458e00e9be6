/*
 * Serves as both mapper and mapping for Point. accepts checks for a Point element. read fills a
 * Point2 in order: enter the element, body, enter the content, position, exit.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**
 * Reads Point elements.
 */
public class PointSerializer implements Mapper, Mapping {

    @Override
    public final Object read(Object bean, ReaderContext context) throws ParseException2 {
        // A null bean means a new Point2 from Point2.create. A non-null bean must already be a
        // Point2.
        Point2 point = (Point2) (bean == null ? Point2.create((ElementReader) context) : bean);
        ElementReader reader = (ElementReader) context;
        reader.enterElement(null, "Point");
        point.readBody(reader);
        reader.enterContent(null, "Point");
        point.readPos(reader);
        reader.exitElement(null, "Point");
        return point;
    }

    @Override
    public final boolean accepts(ReaderContext context) throws ParseException2 {
        return context.isAt(null, "Point");
    }
}
