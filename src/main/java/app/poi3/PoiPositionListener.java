package app.poi3;

/**
 * Listener of a POI position change event.
 *
 */
public interface PoiPositionListener {
	
	/**
	 * Called once a POI has been fetched, containing its coordinates.
	 * 
	 * @param poiId POI identifier.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 */
	public void onPositionChanged(String poiId, float x, float y);
}
