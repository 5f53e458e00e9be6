package app.tiles;

import app.geo2.GeoPoint;
import app.slideshow.model.ConfigException;
import app.view.Projection;
import java.util.HashMap;
import java.util.Map;
import layer.Layer;
import map.center.Center;
import svg.LayerNode;
import view.Viewport;

/**
 * A map view: the layers drawn in their slot order, where the view is centred and at which
 * resolution, and the options and properties its renderers read. A layout built from a projection
 * gives the viewport every map's SVG is drawn in.
 */
public class TileLayout {

    public View view;
    public LayerSet layers;
    public Projection projection;
    public Viewport filter;
    /** Options and properties, handed to the renderers; null until one is set. */
    public Map data;

    public TileLayout(Center center, GeoPoint level, Layer[] layers, int width, int height, boolean autoZoom) {
        this.view = new View(center, level, width, height, autoZoom);
        this.layers = new LayerSet(layers);
    }

    public TileLayout(Projection projection, Viewport filter) {
        this.projection = projection;
        this.filter = filter;
        this.layers = new LayerSet(new Layer[0]);
    }

    /** The layers in slot order; empty slots are null. */
    public static class LayerSet {
        public Layer[] layers;

        public LayerSet(Layer[] layers) {
            this.layers = layers;
        }

        /** The slots themselves, not a copy. */
        public Layer[] getLayers() {
            return layers;
        }

        public void setLayers(Layer[] layers) {
            this.layers = layers;
        }

        /** Drops the slots; the array getLayers gave stays as it was. */
        public void clear() {
            layers = new Layer[0];
        }

        public void addLayer(Layer layer) {
            Layer[] more = new Layer[layers.length + 1];
            System.arraycopy(layers, 0, more, 0, layers.length);
            more[layers.length] = layer;
            layers = more;
        }
    }

    /** Where the view is centred, its resolution, its size in pixels and whether it zooms itself. */
    public static class View {
        public Center center;
        public GeoPoint level;
        public int width;
        public int height;
        public boolean autoZoom;

        public View(Center center, GeoPoint level, int width, int height, boolean autoZoom) {
            this.center = center;
            this.level = level;
            this.width = width;
            this.height = height;
            this.autoZoom = autoZoom;
        }

        public Center getCenter() {
            return center;
        }

        public GeoPoint getLevel() {
            return level;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean isAutoZoom() {
            return autoZoom;
        }

        /** The view then shows the map at that resolution. */
        public void centerOn(GeoPoint level, boolean autoZoom) {
            this.level = level;
            this.autoZoom = autoZoom;
        }

        /** The last center added is the one the view is centred on. */
        public void addCenter(Center center) {
            this.center = center;
        }
    }

    public LayerNode getLayers() {
        return new LayerNode(layers.getLayers());
    }

    public LayerSet getLayerConfig() {
        return layers;
    }

    public LayerSet getLayout() {
        return layers;
    }

    public LayerSet getTracks() {
        return layers;
    }

    public View getViewConfig() {
        return view;
    }

    public View getCamera() {
        return view;
    }

    public View getCenters() {
        return view;
    }

    public Viewport getFilter() {
        return filter;
    }

    public Map getData() {
        return data;
    }

    /** An option of the renderers, such as the layer they draw for. */
    public void setOption(String key, Object value) throws ConfigException {
        setProperty(key, value);
    }

    public void setProperty(String key, Object value) {
        if (data == null) {
            data = new HashMap();
        }
        data.put(key, value);
    }
}
