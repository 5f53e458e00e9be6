/*
 * Renders a named layer. It fetches the layer's style by label from the resolved broker, then
 * draws it according to resolveKind. Kind 1 looks up a tree by the style's id and passes it to a
 * row renderer, kind 2 sends the style to a leaf renderer, and kind 0 writes nothing.
 */
package app.render2;

import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.render.RendererFactory;
import app.slideshow.model.ObjectList;
import layer.Layer;
import layer.NamedLayer;
import tree.Style;
import tree.Tree;
import view.RenderScope;
import view.Viewport;

public class ContentLayerRenderer extends BaseLayerRenderer {

	public ContentLayerRenderer(BrokerApi defaultLayer, RendererFactory renderer) {
		super(NamedLayer.TYPE, defaultLayer, renderer);
	}

	@Override
	public void render(StringBuffer sb, Layer layer, RenderScope rc, Viewport vp,
			ObjectList slides) {

		NamedLayer nl = (NamedLayer) layer;
		String label = nl.getLabel();
		BrokerApi layerToUse = layerOf(nl);

		Style style;
		// If the fetch fails, the BrokerException is swallowed and this layer adds nothing to sb.
		try {
			style = layerToUse.fetch(label);
			renderLayer(sb, vp, layerToUse, style, slides);
		} catch (BrokerException e) {
		}

	}

	public final void renderLayer(StringBuffer sb, Viewport vp, BrokerApi provider,
			Style style, ObjectList slides) {

		int kind = resolveKind(style, vp);

		if (kind == 0) {
			return;
		}

		if (kind == 1) {
			Tree tree;
			try {
				// The tree comes from the same provider that supplied the style. A failed lookup
				// skips just this style.
				tree = provider.lookup(style.getId());
				renderer.rowRendererFor(tree).renderRow(tree,
						style.getWeight(), sb, vp, slides);
			} catch (BrokerException e) {
			}

		}
		else if (kind == 2) {
			renderer.leafRendererFor(style).renderLeaf(
					style, sb, vp, slides);
		}
	}
}
