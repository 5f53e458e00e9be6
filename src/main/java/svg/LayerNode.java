package svg;

import layer.Layer;
import request.Request;
import view.RenderScope;

/**
 * The layers asked for in one render request.
 */
public class LayerNode implements Request, RenderScope {

    public Layer[] layers;

    public LayerNode(Layer layer) {
        this(new Layer[] {layer});
    }

    public LayerNode(Layer[] layers) {
        this.layers = layers;
    }

    public Layer[] layers() {
        return layers;
    }
}
