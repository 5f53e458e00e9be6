package containers;

import app.poistore.PoiStoreKeys;

/**
 * The route group's items are held by the POI store.
 */
public interface ContainerKeys {
    String CONTAINER_KEY = PoiStoreKeys.KEY;
}
