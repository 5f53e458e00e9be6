/*
 * Maps the un-namespaced LineString element to a LineString: matches checks the element name, and
 * parse reads the start tag and body, then calls writeBody inside the element.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class LineStringHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // A caller-supplied object is filled in place; only a null p makes LineString.parse build
        // a new one.
        LineString $ = (LineString) (p != null ? p : LineString.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "LineString");
        $.readBody(er);
        er.enterElement(null, "LineString");
        $.writeBody(er);
        er.leaveElement(null, "LineString");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "LineString");
    }
}
