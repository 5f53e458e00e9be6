// Stand-in for Play services' connection-error resolver of an activity (renamed here): its
// started state, the activity (i, b()) and the availability helper that ResolveRunnable uses.
package app.api.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class ResolutionHelper implements DialogInterface.OnCancelListener {

    public boolean started;
    public final Activity i;
    public final GoogleApiAvailability availability = new GoogleApiAvailability();

    public ResolutionHelper(Activity activity) {
        i = activity;
    }

    public Context b() {
        return i;
    }

    public static void reportUnresolvedError(ResolutionHelper helper, ConnectionResult result, int clientId) {
        Log.w("GoogleApiManager", "Unresolved error " + result.getErrorCode() + " for client " + clientId);
    }
}
