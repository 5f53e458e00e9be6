/*
 * Finishes a service-binding result on the manager's handler, where
 * SignInCallbacks.onServiceBinding posts it. On success it marks the callbacks signed in. It then
 * either delivers sign-in data, if that data has already arrived, or fetches the remote service
 * directly. Any failure is passed to the ApiConnection stored under the key.
 */
package app.api.manager;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public final class FailureRunnable implements Runnable {

	public final SignInCallbacks owner;

	public final ConnectionResult  result;

	public FailureRunnable(SignInCallbacks owner, ConnectionResult result) {
		this.owner = owner;
		this.result = result;
	}

	public final void run() {
		ApiConnection apiInstance = ApiManager.getConnections(owner.manager).get(SignInCallbacks.getKey(owner));
		// The connection may have been removed before this ran, and in that case the result is
		// dropped.
		if (apiInstance == null) {
			return;
		}
		if (result.isSuccess()) {
			SignInCallbacks.markSignedIn(owner, true);
			if (SignInCallbacks.getClient(owner).requiresSignIn()) {
				SignInCallbacks.resumeDelivery(owner);
				return;
			}
			try {
				SignInCallbacks.getClient(owner).getRemoteService(null, SignInCallbacks.getClient(owner).getScopes());
				return;
			} catch (SecurityException e2) {
				Log.e("GoogleApiManager", "Failed to get service from broker. ", e2);
				SignInCallbacks.getClient(owner).disconnect("Failed to get service from broker.");
				apiInstance.handleConnectionFailure(new ConnectionResult(10), null);
				return;
			}
		}
		apiInstance.handleConnectionFailure(result, null);
	}

}
