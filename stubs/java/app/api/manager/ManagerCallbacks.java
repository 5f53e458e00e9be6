// Stand-in for Play services' sign-in listener of the API manager (renamed here).
package app.api.manager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.b_2;

import java.util.Set;

public interface ManagerCallbacks {

    void onSignInSuccess(b_2 response, Set<Scope> scopes);

    void onSignInFailed(ConnectionResult result);
}
