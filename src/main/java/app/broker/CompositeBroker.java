/*
 * Bundles a primary broker API with a directory handle and a Context2 value under the BrokerGroup
 * type; lookup, query, fetch and getRegistry each forward unchanged to the primary.
 */
package app.broker;

import app.filter.QueryPlan;
import app.layout.Element;
import app.model.NodeTree;
import tree.Style;
import tree.Tree;

public class CompositeBroker implements BrokerGroup{
    public BrokerApi primary;
    
    public DirectoryHandle secondary;
    
    public Context2 fallback;
    
    public CompositeBroker (BrokerApi primary,DirectoryHandle secondary, Context2 fallback) {
        this.primary=primary;
        this.secondary=secondary;
        this.fallback=fallback;
    }

    /**
     * Exceptions from the primary reach the caller as they are.
     */
    public Tree lookup(String id) throws BrokerException {
        return primary.lookup(id);
    }

    public NodeTree query(QueryPlan queryPlan) throws BrokerException {
        return primary.query(queryPlan);
    }

    public Style fetch(String id) throws BrokerException {
        return primary.fetch(id);
    }

    public Element getRegistry() {
        return primary.getRegistry();
    }

}
