/*
 * Keeps a bounding box in the inherited coordinate arrays. Index 0 of each array is the minimum
 * and index 1 the maximum of that dimension, and the y and z arrays are absent for lower
 * dimensions. A box is built from a shape's coordinates or from one coordinate, then widened
 * through extend or the builder, which all end in extendX, extendY and extendZ. The write methods
 * push the box on an ElementReader and hand its content to a mapper.
 */
package geo.shape;

import geometry.BoundingBox;
import geometry.BoxBuilder;
import geometry.Coordinate;
import geometry.MutableBoundingBox;
import geometry.Polyline;
import binding.ParseException2;
import xml.ElementReader;

import java.io.Serializable;

/**
 * A bounding box holding the minimum and the maximum value of each coordinate dimension.
 */
public class Box extends AbstractShape implements BoundingBox, MutableBoundingBox, Serializable {

    /**
     * Create an empty bounding box.
     */
    public Box () {}
    
    /**
     * Create an empty bounding box with the given id and SRS name.
     */
    public Box (String gmlId, String srsName) {
        super(gmlId, srsName);
    }

    
    /**
     * Create the bounding box of the coordinates of a shape.
     */
    public Box (Polyline nc) {
        // Scans the coordinates once for the minimum and maximum of each dimension. A null or
        // empty shape leaves every array null, so every min and max getter gives NaN.
        super();
        if ( nc != null && nc.getCount() != 0 ) {
            int len = nc.getCount();
            int dim = nc.getCoordinateDimension();
            float minX, maxX, minY, maxY, minZ, maxZ;
            minX = maxX = nc.getXValue(0);
            // For a one-dimensional shape, Y and Z stay NaN and no y or z array is made.
            minY = maxY = ((dim > 1)? nc.getYValue(0):Float.NaN);
            minZ = maxZ = ((dim > 2)? nc.getZValue(0):Float.NaN);
            for (int i = 1;  i < len; ++i) {
                float value = nc.getXValue(i);
                // The else-if holds because min and max start at the same first value. Example: x
                // values 3, 1, 5 give min 1, then max 5.
                if (value < minX) minX = value;
                else if (value > maxX) maxX = value;
                if (dim > 1) {
                    value = nc.getYValue(i);
                    if (value < minY) minY = value;
                    else if (value > maxY) maxY = value;
                    if (dim > 2) {
                        value = nc.getZValue(i);
                        if (value < minZ) minZ = value;
                        else if (value > maxZ) maxZ = value;
                    }
                }
            }
            // Each array holds exactly two entries, [min, max], which is the layout the min and
            // max getters read.
            float[] xValues = this.xValues = new float[2];
            float[] yValues = this.yValues = (dim>1?new float[2]:null);
            float[] zValues = this.zValues = (dim>2?new float[2]:null);
            xValues[0] = minX;
            xValues[1] = maxX;
            if (dim > 1) {
                yValues[0] = minY;
                yValues[1] = maxY;
                if (dim > 2) {
                    zValues[0] = minZ;
                    zValues[1] = maxZ;
                }
            }
        }
    }

    /**
     * Creates a bounding box for a coordinate.
     */
    public Box (Coordinate location) {
        // A single coordinate gives a zero-size box whose min and max both equal that coordinate.
        super();
        int dim = location.getCoordinateDimension();
        float[] xValues = this.xValues = new float[2];
        float[] yValues = this.yValues = (dim>1?new float[2]:null);
        float[] zValues = this.zValues = (dim>2?new float[2]:null);
        xValues[0] = location.getX();
        this.xValues[1] = location.getX();
        if (dim > 1) {
            yValues[0] = location.getY();
            yValues[1] = location.getY();
            if (dim > 2) {
                zValues[0] = location.getZ();
                zValues[1]= location.getZ();
            }
        }
    }
    
    /**
     * @return The minimum X value or {@link Float#NaN}.
     */
    @Override
    public float getMinX() {
        return (this.xValues != null && this.xValues.length > 0)?this.xValues[0]:Float.NaN;
    }
    /**
     * @return The minimum Y value or {@link Float#NaN}.
     */
    @Override
    public float getMinY() {
        return (this.yValues != null && this.yValues.length > 0)?this.yValues[0]:Float.NaN;
    }
    /**
     * @return The minimum Z value or {@link Float#NaN}.
     */
    @Override
    public float getMinZ() {
        return (this.zValues != null && this.zValues.length > 0)?this.zValues[0]:Float.NaN;
    }
    /**
     * @return The maximum X value or {@link Float#NaN}.
     */
    @Override
    public float getMaxX() {
        return (this.xValues != null && this.xValues.length > 0)?this.xValues[1]:Float.NaN;
    }
    /**
     * @return The maximum Y value or {@link Float#NaN}.
     */
    @Override
    public float getMaxY() {
        // setValues checks only the length of x, so a y array is read at index 1 as given.
        return (this.yValues != null && this.yValues.length > 0)?this.yValues[1]:Float.NaN;
    }
    /**
     * @return The maximum Z value or {@link Float#NaN}.
     */
    @Override
    public float getMaxZ() {
        return (this.zValues != null && this.zValues.length > 0)?this.zValues[1]:Float.NaN;
    }


    /**
     * Only accepts x values of two elements.
     */
    @Override
    public void setValues(float[] values1, float[] values2, float[] values3) {
        // Any other x length is ignored without notice, and the old values stay in place. A null
        // values1 throws.
        if (values1.length == 2) super.setValues(values1, values2, values3);
    }
    
    /**
     * Same as setValues, including its two-element check on x.
     */
    public void setBounds(float[] xValues, float[] yValues, float[] zValues) {
        setValues(xValues, yValues, zValues);
    }

    /**
     * Also goes through setValues, so coordinates are taken only as a two-element x array.
     */
    public void setCoordinates(float[] xValues, float[] yValues, float[] zValues) {
        setValues(xValues, yValues, zValues);
    }

    /** The minimum corner. */
    public float getPointOneX() { return getMinX(); }
    /**
     * Corner aliases of the min and max getters; they use only x and y.
     */
    public float getPointOneY() { return getMinY(); }
    /** The maximum corner. */
    public float getPointTwoX() { return getMaxX(); }
    public float getPointTwoY() { return getMaxY(); }

    @Override
    public void extend(Polyline newPoints) {
        if (newPoints == null) return;
        // An empty box takes its dimension from the incoming points. Points of any other dimension
        // are ignored entirely; for example, a 2D box ignores a 3D polyline.
        int dim = this.getCoordinateDimension();
        if (dim == 0) dim = newPoints.getCoordinateDimension();
        if (newPoints.getCount() > 0 && dim == newPoints.getCoordinateDimension()) {
            int len = newPoints.getCount();
            for (int i= 0; i < len; ++i) {
                // Each point widens the range of each dimension, and extendX, extendY and extendZ
                // create their arrays on first use.
                this.extendX(newPoints.getXValue(i));
                if (dim > 1) {
                    this.extendY(newPoints.getYValue(i));
                    if (dim > 2) {
                        this.extendZ(newPoints.getZValue(i));
                    }
                }
            }
        }
    }
    @Override
    public void extend(Coordinate newPoint) {
        // A null coordinate leaves the box unchanged. Otherwise the same dimension rule as for a
        // polyline applies.
        int dim = this.getCoordinateDimension();
        if (newPoint != null && dim == 0) dim = newPoint.getCoordinateDimension();
        if (newPoint != null && dim == newPoint.getCoordinateDimension()) {
            this.extendX(newPoint.getX());
            if (dim > 1) {
                this.extendY(newPoint.getY());
                if (dim > 2) {
                    this.extendZ(newPoint.getZ());
                }
            }
        }
    }
    /**
     * Returns a new empty box without reading anything from the reader.
     */
    public static Box createFromReader(ElementReader reader) {
        return new Box();
    }

    @Override
    public MutableBoundingBox asMutable() {
        // The box is its own mutable view, so any change made through it changes this box.
        return this;
    }

    /**
     * Widens this box; a box is widened by its two corners.
     */
    @Override
    public BoxBuilder getBuilder() {
        // The builder keeps no state of its own; each call widens the enclosing box.
        return new BoxBuilder() {
            @Override
            public void addPoint(Coordinate point) {
                Box.this.extend(point);
            }

            @Override
            public void extend(BoundingBox box) {
                // Requires the box to also be a Polyline. Its coordinates, which for a Box are its
                // two corners, widen this box.
                Box.this.extend((Polyline) box);
            }
        };
    }

    @Override
    public int getSrsDimension() {
        return 4;
    }
    
    /**
     * The push and the pop bracket the whole call. The base values are read before enterContent,
     * and the '/' mapper reads the content inside the Box element.
     */
    public final void writeBox(ElementReader writer) throws ParseException2 {
        writer.push(this);
        writer.enterElement(null, "Box");
        readBase(writer);
        writer.enterContent(null, "Box");
        writer.getMapper('/').read(this, writer);
        writer.exitElement(null, "Box");
        writer.pop();
    }
    /**
     * Reads only the base values, without entering a Box element.
     */
    public final void writeBody(ElementReader writer) throws ParseException2 {
        writer.push(this);
        readBase(writer);
        writer.pop();
    }
    /**
     * Reads only the content through the '/' mapper, without the element or its base values.
     */
    public final void writeContent(ElementReader writer) throws ParseException2 {
        writer.push(this);
        writer.getMapper('/').read(this, writer);
        writer.pop();
    }
    /**
     * The first call seeds both min and max with x, and later calls move only the bound that x
     * passes. Example: 4, then 2, then 7 gives [2, 7]. A NaN value can seed the array but is
     * otherwise never taken in, since every comparison with NaN is false.
     */
    public final void extendX(float x) {
        if (this.xValues == null) {
            this.xValues = new float[2];
            this.xValues[0] = x; 
            this.xValues[1] = x; 
        }
        else if (x < this.xValues[0]) this.xValues[0] = x;
        else if (x > this.xValues[1]) this.xValues[1] = x;
    }
    /**
     * Same rule as extendX, applied to y.
     */
    public final void extendY(float y) {
        if (this.yValues == null) {
            this.yValues = new float[2];
            this.yValues[0] = y; 
            this.yValues[1] = y; 
        }
        else if (y < this.yValues[0]) this.yValues[0] = y;
        else if (y > this.yValues[1]) this.yValues[1] = y;
    }
    /**
     * Same rule as extendX, applied to z.
     */
    public final void extendZ(float z) {
        if (this.zValues == null) {
            this.zValues = new float[2];
            this.zValues[0] = z; 
            this.zValues[1] = z; 
        }
        else if (z < this.zValues[0]) this.zValues[0] = z;
        else if (z > this.zValues[1]) this.zValues[1] = z;
    }
    
}
