/*
 * Serves as both mapper and mapping for Polygon. accepts checks for a Polygon element. read fills
 * the polygon in order: enter the element, body, enter the content, rings, exit.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

/**
 * Reads Polygon elements.
 */
public class PolygonSerializer implements Mapper, Mapping {

    @Override
    public final Object read(Object bean, ReaderContext context) throws ParseException2 {
        // A null bean means a new Polygon from Polygon.create. The context must be an
        // ElementReader.
        Polygon polygon = (Polygon) (bean == null ? Polygon.create((ElementReader) context) : bean);
        ElementReader reader = (ElementReader) context;
        reader.enterElement(null, "Polygon");
        polygon.readBody(reader);
        reader.enterContent(null, "Polygon");
        polygon.readRings(reader);
        reader.exitElement(null, "Polygon");
        return polygon;
    }

    @Override
    public final boolean accepts(ReaderContext context) throws ParseException2 {
        return context.isAt(null, "Polygon");
    }
}
