package app.tiles;

/**
 * The tile layers of a map configuration, in their file order.
 */
public class TileConfig {
	public String srs;
	public TileLayer[] layers;

	public TileConfig(String srs, TileLayer[] layers) {
		this.srs = srs;
		this.layers = layers;
	}

	public TileLayer[] getLayers() {
		return layers;
	}

	/**
	 * Null when no layer has that name.
	 */
	public TileLayer getLayer(String name) {
		for (int i = 0; i < layers.length; i++) {
			if (layers[i].getName().equals(name)) {
				return layers[i];
			}
		}
		return null;
	}
}
