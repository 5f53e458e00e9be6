/*
 * Binds a FilterCondition to a target mapping, so its operator can be tested against one element
 * of a tree. accepts returns false when no operator is set or the tree has no element at the
 * target id, and otherwise returns the operator's result.
 */
package app.filter;

import app.layout.Mapping;
import tree.Element;
import tree.Tree;

public class SubFilterCondition extends FilterCondition {

    public Mapping target = null;
    
    public boolean accepts(Tree tree) {
        if(operator == null)
            return false;
        
        // target must be set before this call, because its id selects the element.
        Element element = tree.getElement(target.getId());
        if(element == null)
            return false;
        
        return operator.matches(element);
    }

}
