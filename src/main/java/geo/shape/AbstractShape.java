/*
 * Base for shapes stored as parallel x, y and z float arrays. The coordinate getters return NaN
 * when an array is null or empty, and the count comes from the x array. The coordinate dimension
 * depends on which arrays are present and match the x length. toBuilder wraps these coordinates in
 * a Box, which computes their bounding box.
 */
package geo.shape;

import geometry.BoundingBox;
import geometry.CoordinateArray;
import geometry.Polyline;

public abstract class AbstractShape extends AbstractGeometry
        implements Polyline, CoordinateArray {
    /**
     * Index i of each array is one coordinate. The y and z arrays count toward the dimension only
     * when their length equals the x length.
     */
    public float[] xValues;
    public float[] yValues;
    public float[] zValues;

    public AbstractShape() {}
    /**
     * Instantiates a shape with the given id and SRS name.
     * @param geometryId Global id.
     * @param srsName Description of or reference to the SRS of the coordinates.
     */
    public AbstractShape(String geometryId, String srsName) {
        super(geometryId, srsName);
        this.xValues = null;
        this.yValues = null;
        this.zValues = null;
    }
    
    @Override
    public float getXValue(int index) {
        // A non-empty array is indexed directly, so an out-of-range index throws
        // ArrayIndexOutOfBoundsException rather than returning NaN.
        return (this.xValues != null && this.xValues.length > 0)?this.xValues[index]:Float.NaN;
    }
    @Override
    public float getYValue(int index) {
        return (this.yValues != null && this.yValues.length > 0)?this.yValues[index]:Float.NaN;
    }
    @Override
    public float getZValue(int index) {
        return (this.zValues != null && this.zValues.length > 0)?this.zValues[index]:Float.NaN;
    }
    @Override
    public void setValues(float[] xValues, float[] yValues, float[] zValues) {
        this.xValues = xValues;
        this.yValues = yValues;
        this.zValues = zValues;
    }
    
    @Override
    public int getCount() {
        return this.xValues!=null?xValues.length:0;
    }
    
    public boolean hasXValues() {
        return ((this.xValues!=null)&&(this.xValues.length!=0));
    }
    public boolean hasYValues() {
        // Requires xValues to be set whenever yValues or zValues is non-null, since the lengths
        // are compared.
        return ((this.yValues!=null)&&(this.yValues.length==this.xValues.length));
    }
    public boolean hasZValues() {
        return ((this.zValues!=null)&&(this.zValues.length==this.xValues.length));
    }
    
    @Override
    public int getCoordinateDimension() {
        // Example: x and y arrays of length 4 with a null z give 2. A z array of length 3 against
        // x of length 4 is ignored, which also gives 2. A z array without a matching y gives 1.
        if (hasZValues() && hasYValues()) {
            return  3;
        }
        else if (hasYValues()) {
            return  2;
        }
        if (hasXValues()) {
            return  1;
        }
        return  0;
    }
    
    @Override
    public BoundingBox toBuilder() {
        return new Box(this);
    }
}
