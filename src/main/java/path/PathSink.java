/*
 * Callback interface that receives the commands for building a vector path one segment at a time,
 * with coordinates as plain floats.
 */
package path;

public interface PathSink {

    public void beginPath();
    public void lineTo(float destX,float destY);
    public void cubicTo(float destX, float destY, float radius);
    public void quadTo( float firstX,float firstY, float destX, float destY);
    public void close();
    public void setFillRule(int rule);
    public void reset();
}
