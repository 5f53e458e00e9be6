package output;

import app.slideshow.model.ObjectList;
import layer.Layer;
import rendering.RenderedGroup;
import svg.AbstractTagHandler;
import svg.LayerNode;
import svg.SvgDocument;
import view.RenderScope;
import view.Viewport;

/**
 * Renders the layers of one type, each into the same buffer.
 */
public abstract class LayerRenderer extends AbstractTagHandler {

    public LayerRenderer(String type) {
        super(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public abstract void render(StringBuffer sb, Layer layer, RenderScope scope, Viewport viewport,
            ObjectList trace);

    @Override
    public SvgDocument render(LayerNode request, Viewport viewport, ObjectList trace) {
        StringBuffer sb = new StringBuffer();
        Layer[] layers = request.layers();
        for (int i = 0; i < layers.length; i++) {
            render(sb, layers[i], request, viewport, trace);
        }
        return new RenderedGroup(request, viewport, sb);
    }
}
