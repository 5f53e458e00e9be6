/*
 * Maps the un-namespaced LinearRing element to a LinearRing: matches checks the element name, and
 * parse reads the start tag and body, then calls writeBody between enterElement and leaveElement.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class LinearRingHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Only a null p makes LinearRing.parse create the instance; otherwise p itself is filled.
        LinearRing $ = (LinearRing) (p != null ? p : LinearRing.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "LinearRing");
        $.readBody(er);
        er.enterElement(null, "LinearRing");
        $.writeBody(er);
        er.leaveElement(null, "LinearRing");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "LinearRing");
    }
}
