package app.view;

/**
 * The projection of a layout that only gives the viewport the map's SVG is drawn in.
 */
public class Projection {
}
