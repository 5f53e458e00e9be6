/*
 * Polygon with one outer LinearRing plus a Vector of further rings, read from XML through the
 * element reader. writeBody reads the Polygon tag and base data, then the ring content, while
 * readRings reads only the ring content. Both replace outerBoundary and rings with freshly parsed
 * objects and keep the polygon pushed as the reader's current object while they run.
 */
package geo.shape;

import binding.ParseException2;
import geometry.BoundingBox;
import geometry.Ring;
import java.io.Serializable;
import java.util.Vector;
import xml.ElementReader;

/**
 * Polygon geometry with an outer boundary ring and further rings.
 */
public class Polygon extends AbstractGeometry implements geometry.PolygonGeometry, Serializable {
    public LinearRing outerBoundary;

    public Vector rings;

    /**
     * Leaves both ring fields null, so getRing, getRingCount and toBuilder then return null, 0 and
     * null.
     */
    public Polygon() {}

    public Polygon(String gmlId, String srsName) {
        super(gmlId, srsName);
        outerBoundary = new LinearRing();
        rings = new Vector();
    }

    // ctor factory
    public static Polygon create(ElementReader r) {
        return new Polygon();
    }

    @Override
    public Ring getRing(int i) {
        // Vector.get throws ArrayIndexOutOfBoundsException for any i outside 0 to size minus 1.
        return rings == null ? null : (Ring) rings.get(i);
    }

    public final void readBody(ElementReader r) throws ParseException2 {
        r.pushObject(this);
        readBase(r);
        r.popObject();
    }

    public final void writeBody(ElementReader r) throws ParseException2 {
        r.pushObject(this);
        r.readStartTag(null, "Polygon");
        readBase(r);
        r.enterElement(null, "Polygon");
        r.enterElement(null, "outerBoundaryIs"); {
            // Mapper 7 gets null, so it builds a new ring and any ring set up by the constructor
            // is dropped.
            outerBoundary = (LinearRing) r.getMapper(7).parse(null, r);
        } r.leaveElement(null, "outerBoundaryIs");
        Vector v = GeometryParsers.createList(r);
            GeometryParsers.readLinearRingMembers(v, r);
        rings = v;
        r.leaveElement(null, "Polygon");
        r.popObject();
    }

    public final void readRings(ElementReader r) throws ParseException2 {
        r.pushObject(this);
        r.enterElement(null, "outerBoundaryIs"); {
            outerBoundary = (LinearRing) r.getMapper(7).parse(null, r);
        } r.leaveElement(null, "outerBoundaryIs");
        Vector v = GeometryParsers.createList(r);
            GeometryParsers.readLinearRingMembers(v, r);
        rings = v;
        r.popObject();
    }

    @Override
    public int getSrsDimension() { return 3; }

    @Override
    public BoundingBox toBuilder() {
        return outerBoundary == null ? null : outerBoundary.toBuilder();
    }

    @Override
    public Ring getExteriorRing() { return outerBoundary; }

    @Override
    public int getRingCount() {
        // Counts only the extra rings and leaves out the outer boundary, so a polygon with just an
        // outer ring gives 0.
        return rings == null ? 0 : rings.size();
    }
}
