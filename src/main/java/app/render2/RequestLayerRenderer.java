/*
 * Renders a request layer. It runs the layer's query plan on the resolved broker and renders each
 * node of the result as a child, through the container renderer's renderChildren.
 */
package app.render2;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.filter.QueryPlan;
import app.model.NodeCollection;
import app.render.RendererFactory;
import app.slideshow.model.ObjectList;
import layer.Layer;
import layer.RequestLayer;
import view.RenderScope;
import view.Viewport;

public class RequestLayerRenderer extends ContainerLayerRenderer {

	public RequestLayerRenderer(BrokerApi defaultLayer, RendererFactory renderer) {
		super(defaultLayer, renderer);
		setType("IFOI_REQUEST_LAYER_TYPE");
	}

	@Override
	public void render(StringBuffer sb, Layer layer, RenderScope rc,
			Viewport vp, ObjectList slides) {
		RequestLayer rl = (RequestLayer) layer;

		QueryPlan plan = rl.getRequest();

		BrokerApi provider = layerOf(rl);
		NodeCollection result;
		try {
			// If the query throws a BrokerException, nothing is rendered for this layer and no
			// error reaches the caller.
			result = provider.query(plan);
			renderChildren(sb, vp, rl, result, slides);
		} catch (BrokerException e) {
		}
	}
}
