/*
 * Maps the un-namespaced MultiEllipse element to a MultiEllipse: matches checks the element name,
 * and parse reads the start tag and body, then calls readMembers between enterElement and
 * leaveElement.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MultiEllipseHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Only a null p makes MultiEllipse.parse create the instance; otherwise p is filled.
        MultiEllipse $ = (MultiEllipse) (p != null ? p : MultiEllipse.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "MultiEllipse");
        $.readBody(er);
        er.enterElement(null, "MultiEllipse");
        $.readMembers(er);
        er.leaveElement(null, "MultiEllipse");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "MultiEllipse");
    }
}
