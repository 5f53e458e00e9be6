// Stand-in for Play services' GoogleApiManager (renamed here): the connection of each API key and
// the handler that the callbacks post to.
package app.api.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiManager {

    public final Map<ApiKey<?>, ApiConnection> connections = new ConcurrentHashMap<>();
    public final Handler handler;

    public ApiManager(Looper looper) {
        handler = new Handler(looper);
    }

    public static Map<ApiKey<?>, ApiConnection> getConnections(ApiManager manager) {
        return manager.connections;
    }

    public static Handler getHandler(ApiManager manager) {
        return manager.handler;
    }
}
