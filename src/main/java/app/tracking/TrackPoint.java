package app.tracking;

import app.push.context.Position;

/**
 * One position fed to a tracker, in map coordinates.
 */
public class TrackPoint implements Position {

    public final float x;
    public final float y;
    public final float z;

    public TrackPoint(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }
}
