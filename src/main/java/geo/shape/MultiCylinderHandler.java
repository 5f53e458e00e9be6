/*
 * Maps the un-namespaced MultiCylinder element to a MultiCylinder: matches checks the element
 * name, and parse reads the start tag and body, then calls readMembers inside the element.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MultiCylinderHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Only when p is null does MultiCylinder.parse create the instance; otherwise p is filled.
        MultiCylinder $ = (MultiCylinder) (p != null ? p : MultiCylinder.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "MultiCylinder");
        $.readBody(er);
        er.enterElement(null, "MultiCylinder");
        $.readMembers(er);
        er.leaveElement(null, "MultiCylinder");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "MultiCylinder");
    }
}
