package app.tiles;

import request.Request;

/**
 * A request for the page of a map: the id of its layout, the layer to show, and the metres per
 * pixel asked for (null when not given).
 */
public class LoadRequest implements Request {

    public String mapId;
    public String layer;
    public Float mpp;

    public LoadRequest(String mapId, String layer) {
        this.mapId = mapId;
        this.layer = layer;
    }

    public LoadRequest(String mapId, String layer, float mpp) {
        this(mapId, layer);
        this.mpp = Float.valueOf(mpp);
    }

    public String getMapId() {
        return mapId;
    }

    public String getLayer() {
        return layer;
    }

    public Float getMpp() {
        return mpp;
    }
}
