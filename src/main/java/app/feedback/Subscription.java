package app.feedback;

/**
 * Keys shared by the launcher and the service notification: the boolean intent extras that ask
 * Main to restart or exit the app, and the notification actions that carry them.
 */
public class Subscription {
    public static final String restartExtra = "com.briravio.android.restart";
    public static final String exitExtra = "com.briravio.android.exit";
    public static final String restartAction = "com.briravio.android.action.RESTART";
    public static final String stopAction = "com.briravio.android.action.STOP";
}
