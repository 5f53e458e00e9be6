package app.broker;

import app.layout.Element;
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

    default Tree fetchItem(String id) throws BrokerException {
        return lookup(id);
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
}
