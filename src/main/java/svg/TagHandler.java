package svg;

import app.slideshow.model.ObjectList;
import layer.Layer;
import view.Viewport;

/**
 * Renders the layers it matches into a piece of SVG.
 */
public interface TagHandler {

    boolean matches(Layer layer, Viewport viewport, ObjectList trace);

    SvgDocument render(LayerNode request, Viewport viewport, ObjectList trace);
}
