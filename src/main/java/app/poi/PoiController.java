package app.poi;

import app.broker.Broker;

import app.portal.PortalContext;

/**
 * Tracks one current item and a broker filtered to it. selectItem replaces both.
 */
public abstract interface PoiController {

	/**
	 * 
	 * @return The identifier of the current item, or null if unknown.
	 */
	String getId();

	/**
	 * Reset the session attributes.
	 */
	void reset ();

	Broker getDataSource ();

	/**
	 * Set the current item and create the filtered provider if needed.
	 * @param context
	 * @param id
	 */
	void selectItem (PortalContext context, String id);
}
