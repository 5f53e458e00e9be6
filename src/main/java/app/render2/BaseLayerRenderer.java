/*
 * Base for layer renderers. It keeps a fallback broker and a renderer factory, and provides two
 * shared decisions to subclasses. One is which broker serves a layer. The other is a three-way
 * code that tells how a style is drawn.
 */
package app.render2;

import app.broker.BrokerApi;
import app.render.RendererFactory;
import geometry.BoundingBox;
import layer.AbstractLayer;
import output.LayerRenderer;
import tree.Style;
import view.Viewport;

public abstract class BaseLayerRenderer extends LayerRenderer {

	public BrokerApi defaultLayer;
	public RendererFactory renderer;

	public BaseLayerRenderer(String type, BrokerApi defaultLayer,
			RendererFactory renderer) {
		super(type);
		this.defaultLayer = defaultLayer;
		this.renderer = renderer;
	}

	public void setRenderer(RendererFactory renderer) {
		this.renderer = renderer;
	}

	/**
	 * Uses the layer's own parent when it has one, and defaultLayer otherwise.
	 */
	public final BrokerApi layerOf(AbstractLayer layer) {
		return layer.getParent() == null ? this.defaultLayer : layer.getParent();
	}

	// 0: nothing to render, 1: render through the tree, 2: render the style itself
	public final int resolveKind(Style style, Viewport vp) {
		if (!style.isVisible()) {
			return 0;
		}

		BoundingBox clip = style.getFont();

		if (clip == null) {
			return 0;
		}

		// True only for a mode-2 box that shrinks to a single point, for example minX = maxX = 5
		// and minY = maxY = 3.
		boolean clip2Viewport = clip.getMode() == 2
				&& ((clip.getMinX() == clip.getMaxX()) && (clip.getMinY() == clip.getMaxY()));

		// A visible, enabled style with a usable box goes through the tree (1). A disabled style,
		// or one with a point box, is drawn as itself (2). The viewport is not consulted.
		if (!clip2Viewport && style.isEnabled()) {
			return 1;
		}

		return 2;
	}
}
