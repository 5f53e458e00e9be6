package app.mapview.handlers;

/**
 * Keys of the session values used by the map view handlers.
 */
public interface SessionKeys {
  /**
   * Keys come from AppInfo.newKey() at interface initialization rather than from literals.
   */
  String STATE_KEY     = app.keys.AppInfo.newKey();
  String MAP_KEY  = app.keys.AppInfo.newKey();
  String IFOI_KEY = app.keys.AppInfo.newKey();
  String LAYER_KEY = app.keys.AppInfo.newKey();
  String ZOOM_KEY = app.keys.AppInfo.newKey();
  String SELECTION_KEY = app.keys.AppInfo.newKey();
  String TOOLTIP_KEY = app.keys.AppInfo.newKey();
}
