package com.briravio.application.limousin.stats;

import app.portal.PortalContext;
import callback.CallbackKeys;

/**
 * Where the pages find the stats service: the player, as it registers itself in the server's
 * context and in the portal.
 */
public interface StatsKeys {
    String SERVICE = CallbackKeys.SERVICE_KEY;
    PortalContext.Key PORTAL_SERVICE = CallbackKeys.PORTAL_KEY;
}
