/*
 * Holds a default key taken from the application name and one shared empty key.
 */
package app.keys;

import app.info.AppInfo;
import app.portal.PortalContext;

public interface KeyConstants {
    
    public static final String DEFAULT_KEY = AppInfo.getName();
    
    public static final PortalContext.Key EMPTY_RESULT = new PortalContext.Key();

}
