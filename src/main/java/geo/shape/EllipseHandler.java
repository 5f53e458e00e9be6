/*
 * Maps the un-namespaced Ellipse element to an Ellipse: parse fills the object from the start tag
 * and body, then runs writeBody between enterElement and leaveElement.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class EllipseHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // A non-null p is reused as it is, and a value of another type fails this cast.
        Ellipse $ = (Ellipse) (p != null ? p : Ellipse.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "Ellipse");
        $.readBody(er);
        er.enterElement(null, "Ellipse");
        $.writeBody(er);
        er.leaveElement(null, "Ellipse");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "Ellipse");
    }
}
