package app.poistore;

import app.model.NodeCollection;
import geometry.BoundingBox;

/**
 * The items of a route (tour) for the maps: the tour itself, its stops, the items to show around
 * it and its bounds.
 */
public interface PoiStore {
    NodeCollection getItems(String id);

    NodeCollection getTour(String id);

    NodeCollection getTourStops(String id);

    BoundingBox getBounds(String id);
}
