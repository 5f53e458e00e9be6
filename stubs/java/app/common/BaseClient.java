// Stand-in for Play services' base client (renamed here); the project uses only its callback type.
package app.common;

import com.google.android.gms.common.ConnectionResult;

public abstract class BaseClient {

    /** Told how binding to the remote service went. */
    public interface ServiceBindingCallbacks {
        void onServiceBinding(ConnectionResult result);
    }
}
