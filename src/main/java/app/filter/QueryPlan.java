/*
 * Describes a prepared query: the root index filter, the row and value filters, the ordering tree,
 * the output columns and a result count. Results are read through a cursor that extends Iterator
 * and also exposes the current row, each row carrying a predicate and an id.
 */
package app.filter;

import app.layout.Layout;
import app.model.NodeTree;

import java.util.Iterator;

public interface QueryPlan {

    public IndexFilter getRoot();

    public int getCount();

    public RowFilter getFilter();

    public ValueFilter getValueFilter();
    
    public NodeTree getOrder();
    
    public Layout[] getColumns();

    public Cursor2 iterator();

    public interface Cursor2 extends Iterator {
    	public Row currentRow();
    }

    public interface Row {
    	public RecordPredicate getPredicate();
    	public int getId2();
    }

}
