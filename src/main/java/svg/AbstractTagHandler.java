package svg;

import app.slideshow.model.ObjectList;
import layer.Layer;
import view.Viewport;

/**
 * A tag handler for the layers of one type: it matches a layer whose type equals its own. A null
 * type matches no layer.
 */
public abstract class AbstractTagHandler implements TagHandler {

    public Object type;

    public AbstractTagHandler(Object type) {
        this.type = type;
    }

    @Override
    public boolean matches(Layer layer, Viewport viewport, ObjectList trace) {
        return type != null && type.equals(layer.getLayerType());
    }
}
