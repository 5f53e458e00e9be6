package compat;

import android.content.Context;

/**
 * Stand-in for the renamed support-library permission check (the compat helper the app was built
 * with); it asks the platform directly.
 */
public class PermissionCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
