/*
 * Maps the un-namespaced EllipticCylinder element to an EllipticCylinder: matches tests the
 * element name, while parse reads the start tag and body and then calls writeBody between entering
 * and leaving the element.
 */
package geo.shape;

import binding.Mapper;
import binding.Mapping;
import binding.ParseException2;
import binding.ReaderContext;
import xml.ElementReader;

public class EllipticCylinderHandler implements Mapper, Mapping {
    @Override
    public final Object parse(Object p, ReaderContext r) throws ParseException2 {
        // Without a supplied object, EllipticCylinder.parse creates the instance, and it runs
        // before readStartTag is called.
        EllipticCylinder $ = (EllipticCylinder) (p != null ? p : EllipticCylinder.parse((ElementReader) r));
        ElementReader er = (ElementReader) r;
        er.readStartTag(null, "EllipticCylinder");
        $.readBody(er);
        er.enterElement(null, "EllipticCylinder");
        $.writeBody(er);
        er.leaveElement(null, "EllipticCylinder");
        return $;
    }

    @Override
    public final boolean matches(ReaderContext r) throws ParseException2 {
        return r.isAtElement(null, "EllipticCylinder");
    }
}
