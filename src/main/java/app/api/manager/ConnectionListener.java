/*
 * Callbacks for a connection coming up with an options Bundle, or being suspended with a cause
 * code.
 */
package app.api.manager;

import android.os.Bundle;

public interface ConnectionListener {

	public void onConnected(Bundle options);
	public void onConnectionSuspended(int cause);
}
