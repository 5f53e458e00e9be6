/*
 * Combines a layout node with up to three kinds of test on a tree: a map of sub-filter conditions,
 * an optional extra predicate and the predicate given to the constructor. accepts requires every
 * part that is set to pass, and hasPredicates tells whether any part is set at all.
 */
package app.filter;

import util.BrokerMap;
import app.layout.Layout;
import tree.Tree;

import java.util.Enumeration;

public class CompositePredicate implements RecordPredicate {
    
    public Layout node;
    
    public RecordPredicate predicate;
    
    public BrokerMap conditions = null;
    
    public RecordPredicate extraPredicate = null;
    
    public CompositePredicate(Layout node, RecordPredicate specific) {
        this.node = node;
        this.predicate = specific;
    }
    
    public int getNodeId() {
        return this.node.getId();
    }

    // every condition and every set predicate has to accept the tree
    @Override
    public boolean accepts(Tree tree) {
        // Starts true, so a predicate with no conditions and no predicates accepts every tree.
        boolean result = true;
        
        if(conditions != null) {
        	Enumeration matchers = conditions.elements();
            // The loop stops at the first rejecting condition, so later conditions are not
            // evaluated; every value in the map must be a SubFilterCondition or the cast throws.
            while(matchers.hasMoreElements() && result) {
            	SubFilterCondition m = (SubFilterCondition) matchers.nextElement();
            	result = result && m.accepts(tree);
            }        	
        }
        
        if(extraPredicate != null)
        	result = result && extraPredicate.accepts(tree);
        
        if(predicate != null)
            result = result && predicate.accepts(tree);
        
        return result;
    }
    
    
    public boolean hasPredicates() {
        if(predicate != null || extraPredicate != null)
        	return true;
        if(conditions != null && conditions.size()>0)
        	return true;
        
        return false;
    }

}
