/*
 * Maps the un-namespaced MultiCircle element to a MultiCircle: matches checks the element name,
 * and parse reads the start tag and body, then calls readMembers inside the element.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MultiCircleHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Only when p is null does MultiCircle.parse create the instance; otherwise p is filled.
        MultiCircle $ = (MultiCircle) (p != null ? p : MultiCircle.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "MultiCircle");
        $.readBody(er);
        er.enterElement(null, "MultiCircle");
        $.readMembers(er);
        er.leaveElement(null, "MultiCircle");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "MultiCircle");
    }
}
