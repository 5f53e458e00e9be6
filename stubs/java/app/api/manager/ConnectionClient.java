// Stand-in for Play services' failed-connection record (renamed here): the result and its client.
package app.api.manager;

import com.google.android.gms.common.ConnectionResult;

public class ConnectionClient {

    public final int clientId;
    public final ConnectionResult result;

    public ConnectionClient(int clientId, ConnectionResult result) {
        this.clientId = clientId;
        this.result = result;
    }

    public ConnectionResult getResult() {
        return result;
    }

    public int getClientId() {
        return clientId;
    }
}
