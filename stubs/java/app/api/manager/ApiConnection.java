// Stand-in for Play services' per-API connection (renamed here): told of connection failures.
package app.api.manager;

import com.google.android.gms.common.ConnectionResult;

public interface ApiConnection {

    void handleConnectionFailure(ConnectionResult result, Exception exception);

    void handleSignInFailure(ConnectionResult result);
}
