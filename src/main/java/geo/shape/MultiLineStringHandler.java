/*
 * Maps the un-namespaced MultiLineString element to a MultiLineString: matches checks the element
 * name, and parse reads the start tag and body, then calls readMembers between enterElement and
 * leaveElement.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MultiLineStringHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Only a null p makes MultiLineString.parse create the instance; otherwise p is filled in
        // place.
        MultiLineString $ = (MultiLineString) (p != null ? p : MultiLineString.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "MultiLineString");
        $.readBody(er);
        er.enterElement(null, "MultiLineString");
        $.readMembers(er);
        er.leaveElement(null, "MultiLineString");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "MultiLineString");
    }
}
