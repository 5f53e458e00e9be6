/*
 * Renders header-container layers. When the container is a NodeTree, each keyed bucket goes to a
 * per-key entry renderer. Any other collection is walked node by node, and each node goes through
 * the inherited renderLayer. RequestLayerRenderer reuses renderChildren for query results.
 */
package app.render2;

import app.broker.BrokerApi;
import app.model.NodeCollection;
import app.model.NodeIterator;
import app.model.NodeTree;
import app.render.RendererFactory;
import app.slideshow.model.ObjectList;
import layer.AbstractLayer;
import layer.HeadersLayer;
import layer.Layer;
import tree.Style;
import view.RenderScope;
import view.Viewport;

public class ContainerLayerRenderer extends ContentLayerRenderer {

	public ContainerLayerRenderer(BrokerApi defaultLayer, RendererFactory renderer) {
		super(defaultLayer, renderer);
		setType("IFOI_HEADERS_CONTAINER_LAYER_TYPE");
	}

	@Override
	public void render(StringBuffer sb, Layer layer, RenderScope rc,
			Viewport vp, ObjectList slides) {
		// The layer must be a HeadersLayer. Any other type fails this cast.
		HeadersLayer hl = (HeadersLayer) layer;
		NodeCollection container = hl.getContainer();
		if (container instanceof NodeTree) {
			renderEntries(sb, vp, hl, (NodeTree) container, slides);
		} else {
			renderChildren(sb, vp, hl, container, slides);
		}
	}

	public final void renderChildren(StringBuffer sb, Viewport vp, AbstractLayer layer,
			NodeCollection nodes, ObjectList slides) {

		// The broker is resolved once, and every child style is rendered through it.
		BrokerApi layerToUse = layerOf(layer);

		Style style;
		for (NodeIterator it = nodes.iterator(); it.hasNext();) {
			style = it.nextNode();
			renderLayer(sb, vp, layerToUse, style, slides);
		}
	}

	public final void renderEntries(StringBuffer sb, Viewport vp, AbstractLayer layer,
			NodeTree tree, ObjectList slides) {

		NodeTree.NodeTreeIterator it = tree.entries();

		NodeTree.NodeTreeEntry nte;

		while (it.hasNext()) {
			nte = it.nextEntry();
			// Keys without a bucket produce no output, and no entry renderer is looked up for
			// them.
			if (nte.bucket() == null) {
				continue;
			}
			// The renderer is chosen per key, so different keys in one tree may be drawn
			// differently.
			renderer.entryRendererFor(nte.key()).renderEntry(
					nte.key(), nte.bucket(), sb, vp, slides);
		}

	}

}
