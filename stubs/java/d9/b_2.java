package d9;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the renamed (obfuscated) runtime-permission helper library that the app was built
 * with; no registry serves it. Only the members the code calls; each asks the platform itself.
 */
public class b_2 {

    /** The callbacks of a permission request: i = granted, f = denied, with the request code. */
    public interface a_2 {
        void i(int requestCode, List<String> perms);

        void f(int requestCode, List<String> perms);
    }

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

    /** Asks the platform for the permissions (the rationale text is the platform's to show). */
    public static void e(Activity activity, String rationale, int requestCode, String... permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    /** Hands a request's results to the callbacks: the granted ones, then the denied ones. */
    public static void d(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (receiver instanceof a_2) {
            if (!granted.isEmpty()) ((a_2) receiver).i(requestCode, granted);
            if (!denied.isEmpty()) ((a_2) receiver).f(requestCode, denied);
        }
    }

    /** Whether one of the denied permissions may no longer be asked ("never ask again"). */
    public static boolean h(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (!activity.shouldShowRequestPermissionRationale(perm)) return true;
        }
        return false;
    }
}
