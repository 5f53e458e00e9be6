package app.push.trigger;

/**
 * How a trigger must be displayed to the user.
 */
public enum DisplayType {

    /**
     * Tells how a raised trigger is shown to the user.
     */
    DISPLAY_POI_PAGE,
    DISPLAY_POI_NOTIFICATION;
}
