package app.portal2;

import app.info.AppInfo;

public interface PortalKeys {
    // Both values come from AppInfo.nextKey when the class loads, in declaration order.

    /** The map's bounds (a Box): those of cartoConf.properties, or the union of the items' boxes. */
    public static final String boundsKey=AppInfo.nextKey();
    
    /** The bounds of the background layer's first zoom level, used when the items have none. */
    public static final String defaultBoundsKey=AppInfo.nextKey();
}
