package app.links;

import services.ServiceKeys;

/**
 * The link parameters service is the one the player registers as its service.
 */
public interface LinkParamsKeys {
    String KEY = ServiceKeys.SERVICE_KEY;
}
