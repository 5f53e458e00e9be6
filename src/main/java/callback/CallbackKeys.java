package callback;

import app.portal.PortalContext;

/**
 * Keys under which the resumed player registers itself: in the server's context and in the
 * portal.
 */
public interface CallbackKeys {
    String SERVICE_KEY = "PLAYER_LIFECYCLE";
    PortalContext.Key PORTAL_KEY = new PortalContext.Key();
}
