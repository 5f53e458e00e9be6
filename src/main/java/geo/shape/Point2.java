/*
 * Holds a point's x, y and z as floats and reads itself from XML. readBody reads only the base
 * data, while readPos and writeBody hand the coordinates to mapper 40 with this point as the
 * target. Each reading method pushes the point as the reader's current object and pops it
 * afterwards.
 */
package geo.shape;

import binding.ParseException2;
import geometry.BoundingBox;
import geometry.Coordinates;
import java.io.Serializable;
import xml.ElementReader;

/**
 * Point geometry with x, y and z coordinates.
 */
public class Point2 extends AbstractGeometry implements Coordinates, geometry.PointGeometry, Serializable {

    /**
     * The fields start at 0.0f, not NaN, so a new Point2 reports a coordinate dimension of 3.
     */
    public float x;
    public float y;
    public float z;

    public Point2() {}

    public Point2(String gmlId, String srsName) { super(gmlId, srsName); }

    public static Point2 create(ElementReader r) {
        return new Point2();
    }

    public final void readBody(ElementReader r) throws ParseException2 {
        r.pushObject(this);
        readBase(r);
        r.popObject();
    }

    public final void readPos(ElementReader r) throws ParseException2 {
        r.pushObject(this);
        // Passing this lets mapper 40 fill this point instead of creating another.
        r.getMapper(40).parse(this, r);
        r.popObject();
    }

    public final void writeBody(ElementReader r) throws ParseException2 {
        r.pushObject(this);
        r.readStartTag(null, "Point");
        readBase(r);
        r.enterElement(null, "Point");
        r.getMapper(40).parse(this, r);
        r.leaveElement(null, "Point");
        r.popObject();
    }

    @Override
    public Coordinates asCoordinates() { return this; }

    @Override
    public int getSrsDimension() { return 0; }
    @Override
    public int getCoordinateDimension() {
        // The dimension follows the NaN markers: z NaN with y at 2.5 gives 2, and y and z both NaN
        // give 1 whatever x holds.
        if (!Float.isNaN(z)) { return 3; }
        if (!Float.isNaN(y)) { return 2; }
        return 1;
    }
    @Override
    public float getX() { return x; }
    @Override
    public float getY() { return y; }
    @Override
    public float getZ() { return z; }

    @Override
    public BoundingBox toBuilder() { return new Box(this); }

    @Override
    public void setCoordinates(float x, float y, float z) {
        this.x = x; this.y = y; this.z = z;
    }
}
