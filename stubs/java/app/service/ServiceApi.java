// Stand-in for Play services' Api (renamed here): a named API, its options and its client.
package app.service;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.b_2;

import java.util.Set;

public class ServiceApi<O extends ServiceApi.Options> {

    public final String name;

    public ServiceApi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public interface Options {
    }

    /** The connection to the remote service of one API. */
    public interface Client {
        boolean requiresSignIn();

        void getRemoteService(b_2 accountAccessor, Set<Scope> scopes);

        Set<Scope> getScopes();

        void disconnect(String reason);
    }
}
