package d9;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the renamed (obfuscated) runtime-permission helper library that the app was built
 * with; no registry serves it. Only the members the code calls; each asks the platform itself.
 */
public class b_2 {

    /**
     * Whether every given permission is granted.
     */
    public static boolean a(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
