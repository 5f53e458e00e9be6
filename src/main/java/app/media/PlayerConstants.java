/*
 * Holds a default name taken from the application name and one shared empty handler key.
 */
package app.media;

import app.info.AppInfo;
import app.portal.PortalContext;

public interface PlayerConstants {
    
    public static final String DEFAULT_NAME = AppInfo.getName();
    
    public static final PortalContext.Key EMPTY_HANDLER = new PortalContext.Key();

}
