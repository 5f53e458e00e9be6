/*
 * Joins two asynchronous results for one API client: the service binding, handled through
 * FailureRunnable, and the sign-in response with its scopes. deliverAuthorization calls
 * getRemoteService only when signedIn is true and clientSettings is set. Whichever of the two
 * results arrives last therefore triggers delivery, and an earlier call does nothing. Failures on
 * either path go to the ApiConnection found under key in the manager's connections.
 */
package app.api.manager;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

import app.common.BaseClient;
import app.service.ServiceApi;

public final class SignInCallbacks implements BaseClient.ServiceBindingCallbacks, ManagerCallbacks {

	public final ServiceApi.Client        client;

	public final ApiKey<?>         key;

	/**
	* The manager that is the parent of this callbacks object.
	*/
	public final ApiManager manager;

	/**
	 * Set by onSignInSuccess and null until then, which holds back deliverAuthorization.
	 */
	public com.google.android.gms.common.internal.b_2 clientSettings = null;

	public Set <Scope> scopes  = null;

	public boolean        signedIn = false;

	public SignInCallbacks(ApiManager manager, ServiceApi.Client client, ApiKey<?> key) {
		this.manager = manager;
		this.client  = client;
		this.key     = key;
	}

	//***** static accessors

	public static ServiceApi.Client getClient(SignInCallbacks callbacks) {
		return callbacks.client;
	}

	public static ApiKey <?> getKey(SignInCallbacks callbacks) {
		return callbacks.key;
	}

	public static void markSignedIn(SignInCallbacks callbacks, boolean flag) {
		callbacks.signedIn = true;
	}

	public static void resumeDelivery(SignInCallbacks callbacks) {
		callbacks.deliverAuthorization();
	}

	//**** implementation

	@Override
	public final void onServiceBinding(ConnectionResult result) {
		// Posted rather than run inline, so the connection lookup and the state changes happen on
		// the manager's handler.
		ApiManager.getHandler(manager).post(new FailureRunnable(this, result));
	}

	@Override
	public final void onSignInSuccess(com.google.android.gms.common.internal.b_2 response, Set<Scope> scopes) {
		// A missing response or scope set is logged and turned into a sign-in failure instead of
		// being stored.
		if (response == null || scopes == null) {
			Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
			onSignInFailed(new ConnectionResult(4));
			return;
		}
		clientSettings = response;
		this.scopes  = scopes;
		deliverAuthorization();
	}

	@Override
	public final void onSignInFailed(ConnectionResult result) {
		ApiConnection apiInstance = ApiManager.getConnections(manager).get(key);
		if (apiInstance != null) {
			apiInstance.handleSignInFailure(result);
		}
	}

	public final void deliverAuthorization() {
		if (signedIn && clientSettings != null) {
			client.getRemoteService(clientSettings, scopes);
		}
	}

}
