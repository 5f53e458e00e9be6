package app.shape;

/**
 * Contract for shapes tested per point in x, y and z by inBounds and contains.
 */
public interface Region {

    public boolean inBounds(float x, float y, float z);

    public boolean contains(float x, float y, float z);
}
