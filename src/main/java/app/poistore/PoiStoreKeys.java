package app.poistore;

/**
 * The POI store is the gkd service provider (app.init.GkdServiceProvider), under its key.
 */
public interface PoiStoreKeys {
    String KEY = "GKD_SERVICE_PROVIDER";
}
