package app.shape;

/**
 * Contract for a circle placed by setCircle and queried by distanceTo.
 */
public interface DistanceShape {

    public float distanceTo(float x, float y);

    public void setCircle(float x, float y, float r);
}
