/*
 * Holds the attribute keys under which the thumbnail cache is published.
 */
package app.thumbnail;

import app.info.AppInfo;
import app.portal.PortalContext;

public interface ThumbConstants {
    public static final String cacheKey = AppInfo.createKey();
    public static final PortalContext.Key computerKey = new PortalContext.Key();
}
