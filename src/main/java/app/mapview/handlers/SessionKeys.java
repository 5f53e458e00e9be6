package app.mapview.handlers;

/**
 * Keys of the session values used by the map view handlers.
 */
public interface SessionKeys {
  /**
   * Keys come from AppInfo.newKey() at interface initialization rather than from literals.
   */
  String STATE_KEY     = app.info.AppInfo.newKey();
  String MAP_KEY  = app.info.AppInfo.newKey();
  String IFOI_KEY = app.info.AppInfo.newKey();
  String LAYER_KEY = app.info.AppInfo.newKey();
  String ZOOM_KEY = app.info.AppInfo.newKey();
  String SELECTION_KEY = app.info.AppInfo.newKey();
  String TOOLTIP_KEY = app.info.AppInfo.newKey();
}
