/*
 * Contract for building a route index and numbering POIs from it.
 */
package app.routes;

import app.portal.PortalContext;

public interface RouteIndexSource {
	public void loadRouteIndex(PortalContext portalContext);
	public String findRouteIndex(String poiId, PortalContext portalContext);
}
