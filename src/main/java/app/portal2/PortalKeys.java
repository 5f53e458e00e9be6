package app.portal2;

import app.info.AppInfo;

public interface PortalKeys {
    /**
     * Both values come from AppInfo.nextKey when the class loads, in declaration order.
     */
    public static final String alphaKey=AppInfo.nextKey();
    
    public static final String betaKey=AppInfo.nextKey();
}
