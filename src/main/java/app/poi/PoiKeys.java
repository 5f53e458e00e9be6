package app.poi;

import app.portal.PortalContext;

import app.info.AppInfo;

/**
 * Each key is a separate instance created once when the interface initializes.
 */
public abstract interface PoiKeys {

	static final String tag = AppInfo.nextId();

	/**
	 * Key for the current item identifier.
	 */
	static final PortalContext.Key sourceKey = new PortalContext.Key();

	/**
	 * Key for the filtered provider associated with the current item.
	 */
	static final PortalContext.Key itemsKey = new PortalContext.Key();

	static final PortalContext.Key listKey = new PortalContext.Key();

	static final PortalContext.Key stateKey = new PortalContext.Key();
}
