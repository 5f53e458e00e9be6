/*
 * Tries to resolve a client's failed ConnectionResult, but only once its ResolutionHelper is
 * started. A result that carries a resolution is launched as an activity for result, together with
 * the client id. Otherwise the error code goes through the helper's availability object; one
 * specific code gets a dialog with a DialogCallback wrapping this runnable, and any other code is
 * reported as unresolved.
 */
package app.api.manager;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;

import app.common.Checks;

public final class ResolveRunnable implements Runnable {

	public final ConnectionClient client;

	public final ResolutionHelper  owner;

	public ResolveRunnable(ResolutionHelper runnerOwner, ConnectionClient client) {
		owner = runnerOwner;
		this.client = client;
	}

	public final void run() {
		if (!owner.started) {
			return;
		}
		ConnectionResult r = client.getResult();
		if (r.hasResolution()) {
			owner.i.startActivityForResult(GoogleApiActivity.a(owner.b(), Checks.notNull(r.getResolution()), client.getClientId(), false), 1);
			return;
		}
		if (owner.availability.a(owner.b(), r.getErrorCode(), null) != null) {
			owner.availability.t(owner.b(), owner.i, r.getErrorCode(), 2, owner);
		} else if (r.getErrorCode() == 18) {
			Dialog dialog = owner.availability.o(owner.b(), owner);
			owner.availability.p(owner.b().getApplicationContext(), new DialogCallback(this, dialog));
		} else {
			ResolutionHelper.reportUnresolvedError(owner, r, client.getClientId());
		}
	}

}
