package app.plugin;

import app.info.AppInfo;

/**
 * Context keys for player applications.
 */
public interface PlayerKeys {

    /**
     * The context entry key for the current player instance.
     */
    String KEY=AppInfo.getAppId();

}
