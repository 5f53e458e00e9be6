/*
 * Declares the four broker operations: lookup and fetch by id, query by plan, and access to the
 * registry element.
 */
package app.broker;

import app.filter.QueryPlan;
import app.layout.Element;
import app.model.NodeTree;
import tree.Style;
import tree.Tree;

public interface BrokerApi {
    
    public Tree lookup(String id)throws BrokerException;
    
    public NodeTree query(final QueryPlan queryPlan)throws BrokerException;
    
    public Style fetch(String remoteRef)throws BrokerException;

    public Element getRegistry();
}
