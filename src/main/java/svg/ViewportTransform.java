package svg;

import view.Viewport;

/**
 * Turns the viewport a group is rendered in into the one its children are rendered in.
 */
public interface ViewportTransform {
    Viewport apply(Viewport viewport);
}
