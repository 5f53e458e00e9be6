/*
 * Maps the un-namespaced Cylinder element to a Cylinder: matches checks the element name, and
 * parse reads the start tag and body, then enters the element around writeBody.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class CylinderHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // A caller-supplied object is filled in place; only a null p makes Cylinder.parse build
        // one from the reader.
        Cylinder $ = (Cylinder) (p != null ? p : Cylinder.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "Cylinder");
        $.readBody(er);
        er.enterElement(null, "Cylinder");
        $.writeBody(er);
        er.leaveElement(null, "Cylinder");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "Cylinder");
    }
}
