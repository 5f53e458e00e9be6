package services;

import app.info.AppInfo;

/**
 * Key of the player's service in the server's context.
 */
public interface ServiceKeys {
    String SERVICE_KEY = AppInfo.nextId();
}
