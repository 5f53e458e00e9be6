/*
 * Yes-or-no test applied to a whole tree record.
 */
package app.filter;

import tree.Tree;

public interface RecordPredicate {
    
    public boolean accepts(Tree tree);

}
