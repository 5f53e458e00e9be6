/*
 * Keys under which the route index is published in both contexts.
 */
package app.routes;

import app.portal.PortalContext;
import app.info.AppInfo;

public interface RouteConstants {
	public static final String routeKey = AppInfo.nextKey();
	public static final PortalContext.Key routeDataKey = new PortalContext.Key();
}
