package app.broker;

import app.layout.Element;
import java.io.File;

import tree.Style;
import tree.Tree;

/**
 * A single type that joins the query API and the directory handle. Routers and delegates implement
 * it.
 */
public interface Broker extends BrokerApi,DirectoryHandle{

    // the names that callers use for lookup and getRegistry
    default Tree findById(String id) throws BrokerException {
        return lookup(id);
    }

    default Tree findTree(String id) throws BrokerException {
        return lookup(id);
    }

    default Tree lookupItem(String id) throws BrokerException {
        return lookup(id);
    }

    default Style fetchItem(String id) throws BrokerException {
        return fetch(id);
    }

    default Tree getTree(String id) throws BrokerException {
        return lookup(id);
    }

    default Element getRootElement() {
        return getRegistry();
    }

    default Element getElement() {
        return getRegistry();
    }

    default Element getApi() {
        return getRegistry();
    }

    default Element getLayoutRegistry() {
        return getRegistry();
    }

    default Element getLayouts() {
        return getRegistry();
    }

    /** A route's folder, named by its id; throws when the broker does not hold the route. */
    default File getRouteDir(String id) throws BrokerException {
        return new File(lookup(id).getId());
    }
}
