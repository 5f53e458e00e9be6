package app.push.context;

/**
 * A position in map coordinates.
 */
public interface Position {

    float getX();

    float getY();

    float getZ();
}
