/*
 * Base for brokers that wrap another broker: lookup, query, fetch and getRegistry forward
 * unchanged to the delegate, so a subclass overrides only the calls it changes.
 */
package app.broker;

import app.filter.QueryPlan;
import app.layout.Element;
import app.model.NodeTree;
import tree.Style;
import tree.Tree;

public abstract class BrokerDelegate implements Broker{

    /**
     * Public and reassignable; each forwarded call reads it at call time.
     */
    public Broker delegate;
    
    public BrokerDelegate (Broker delegate) {
        this.delegate=delegate;
    }
    
    public Tree lookup(String id) throws BrokerException {
        return delegate.lookup(id);
    }

    public NodeTree query(QueryPlan queryPlan) throws BrokerException {
        return delegate.query(queryPlan);
    }

    public Style fetch(String id) throws BrokerException {
        return delegate.fetch(id);
    }

    public Element getRegistry() {
        return delegate.getRegistry();
    }
}
