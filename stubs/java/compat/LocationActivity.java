package compat;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the renamed support-library helper that starts a service in the foreground (the
 * compat helper the app was built with); it asks the platform directly.
 */
public class LocationActivity {

    public static void startService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
