/*
 * Maps the un-namespaced MultiEllipticCylinder element to a MultiEllipticCylinder: matches checks
 * the element name, and parse reads the start tag and body, then calls readMembers inside the
 * element.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class MultiEllipticCylinderHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Only when p is null does MultiEllipticCylinder.parse create the instance; otherwise p is
        // filled in place.
        MultiEllipticCylinder $ = (MultiEllipticCylinder) (p != null ? p : MultiEllipticCylinder.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "MultiEllipticCylinder");
        $.readBody(er);
        er.enterElement(null, "MultiEllipticCylinder");
        $.readMembers(er);
        er.leaveElement(null, "MultiEllipticCylinder");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "MultiEllipticCylinder");
    }
}
