package geometry;

public interface CoordinateArray {
    /** Arrays of the absent dimensions are null. */
    void setValues(float[] xValues, float[] yValues, float[] zValues);
}
