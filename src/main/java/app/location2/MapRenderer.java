package app.location2;

/**
 * A map drawn by the portal from the user's positions, in place of a named position source.
 */
public interface MapRenderer {
}
