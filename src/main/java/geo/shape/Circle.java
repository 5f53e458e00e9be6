/*
 * Holds a circle as a centre coordinate plus a radius, and acts as its own mutable coordinate. The
 * coordinate dimension follows from whether z and y are NaN. toBuilder builds the bounding box
 * from two opposite corners of the square around the circle. The write methods read the radius "r"
 * and pass the rest of the content to a mapper taken from the reader.
 */
package geo.shape;

import geometry.BoundingBox;
import geometry.Coordinate;
import geometry.MutableCoordinate;
import geometry.MutablePoint;
import geometry.Shape;
import binding.ParseException2;
import xml.ElementReader;

import java.io.Serializable;

/**
 * A circle given by its center and radius.
 */
public class Circle extends AbstractGeometry implements Shape, MutablePoint, Serializable {
    /**
     * The fields default to 0, not NaN, so a circle from the no-argument constructor reports
     * dimension 3 until coordZ is set to NaN.
     */
    public float coordX;
    public float coordY;
    public float coordZ;
    public float radius;    

    public Circle() {}

    /**
     * Instantiates a circle with the given id and SRS name.
     * @param geometryId Global id.
     * @param srsName Description of or reference to the SRS of the coordinates.
     */
    public Circle(String geometryId, String srsName) {
        super(geometryId, srsName);
    }
    
    @Override
    public float getX() {
        return this.coordX;
    }
    @Override
    public float getY() {
        return this.coordY;
    }
    @Override
    public float getZ() {
        return this.coordZ;
    }
    @Override
    public float getRadius() {
        return this.radius;
    }
    @Override
    public void setCoordinates(float x, float y, float z) {
        this.coordX = x;
        this.coordY = y;
        this.coordZ = z;
    }
    @Override
    public void setRadius(float radius) {
        this.radius = radius;
    }
    
    @Override
    public BoundingBox toBuilder() {
        Box bbox = new Box();
        Coordinate coordinate = new Point2();
        // Example: centre (10, 20) and radius 5 give corners (15, 25) and (5, 15). The first
        // extend seeds the empty box, and the second widens it to x 5..15 and y 15..25 when the
        // point reports at least two dimensions.
        coordinate.asCoordinates().setCoordinates(this.coordX+this.radius, this.coordY+this.radius, this.coordZ);
        bbox.asMutable().extend(coordinate);
        coordinate.asCoordinates().setCoordinates(this.coordX-this.radius, this.coordY-this.radius, this.coordZ);
        bbox.asMutable().extend(coordinate);
        return bbox;
    }
    
    @Override
    public int getCoordinateDimension() {
        // Example: z NaN and y 3 give 2; z and y both NaN give 1.
        if(!Float.isNaN(this.coordZ))return 3;
        else if (!Float.isNaN(this.coordY)) return 2;
        else return 1;
    }
    
    @Override
    public int getSrsDimension() {
        return 9;
    }
    
    @Override
    public MutableCoordinate asCoordinates() {
        return this;
    }


    public static Circle createFromReader(ElementReader reader) {
        return new Circle();
    }

    public final void writeBody(ElementReader writer) throws ParseException2 {
        writer.push(this);
        readBase(writer);
        // The radius is read while still at the element, before any content is entered.
        radius = writer.readFloat(null, "r");
        writer.pop();
    }
    public final void writeContent(ElementReader writer) throws ParseException2 {
        writer.push(this);
        writer.getMapper(41).read(this, writer);
        writer.pop();
    }
    /**
     * Combines writeBody and writeContent inside a Circle element. "r" is read before
     * enterContent, and the push and the pop bracket the whole read.
     */
    public final void writeCircle(ElementReader writer) throws ParseException2 {
        writer.push(this);
        writer.enterElement(null, "Circle");
        readBase(writer);
        radius = writer.readFloat(null, "r");
        writer.enterContent(null, "Circle");
        writer.getMapper(41).read(this, writer);
        writer.exitElement(null, "Circle");
        writer.pop();
    }
}
