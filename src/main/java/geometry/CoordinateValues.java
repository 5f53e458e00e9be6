package geometry;

public interface CoordinateValues {
    void setCoordinates(float x, float y, float z);
}
