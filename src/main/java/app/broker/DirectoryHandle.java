package app.broker;

import app.layout.Element;
import tree.Tree;

/**
 * The directory side of a broker: its items by id and its root element, under the names that its
 * callers use.
 */
public interface DirectoryHandle {

    Tree lookup(String id) throws BrokerException;

    Element getRegistry();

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
}
