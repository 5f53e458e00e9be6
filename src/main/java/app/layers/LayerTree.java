/*
 * Holds a fixed array of Layout items and a map of matching entries keyed by item id, and serves
 * as both a query plan and its own index filter. applyFilter fills the map, wrapping each matching
 * item together with stateRef. iterator then walks those entries as rows. The counts and iteration
 * reflect only what applyFilter has put in the map, not the full items array.
 */
package app.layers;

import app.filter.CompositePredicate;
import app.filter.IndexFilter;
import app.filter.QueryPlan;
import app.filter.RecordPredicate;
import app.filter.RowFilter;
import app.filter.ValueFilter;
import app.index.IdIndex;
import app.layout.Layout;
import app.model.NodeTree;
import util.BrokerMap;

import java.util.Enumeration;

public  class LayerTree implements QueryPlan, IndexFilter{

	public final Layout[] items;
	/**
	 * Returned by getFilter. None of the methods shown here assign it.
	 */
	public RowFilter parentRef = null; 
	/**
	 * Attached to every entry that applyFilter creates, so it must be set before filtering for the
	 * entries to carry it.
	 */
	public RecordPredicate stateRef = null;
	public ValueFilter selector = null;
	public BrokerMap entries = new BrokerMap();

	
	
	
	
	public LayerTree(Layout[] items) {
	
		super();
		this.items=items;
	}

	
	public IndexFilter getRoot() {
		return this;
	}

	/**
	 * Counts the filtered entries, not items.length. This is 0 until applyFilter adds something.
	 */
	public int getCount() {
		return this.entries.size();
	}

	public RowFilter getFilter() {
		return this.parentRef;
	}

	public ValueFilter getValueFilter() {
		return this.selector;
	}

	/**
	 * A new IdIndex is built over the same items array on every call.
	 */
	public NodeTree getOrder() {
		return new IdIndex(items);
	}

	public void applyFilter(IndexMatcher filter, boolean reuseState) {
		
		// When reuseState is true, earlier results are dropped first. Otherwise matches are added
		// to what is already there, and an id that matches again replaces its previous entry.
		if(reuseState){
			entries.clear();
		}
		
		for(int i=0; i<items.length; ++i) {
			if(filter.matchesIndex(items[i].getId())) {
				entries.put(items[i].getId(), new CompositePredicate(items[i], stateRef));
			}
		}
	}

	public Layout[] getColumns() {
		return items;
	}

	public void addFilter( ValueFilter filter) {
		selector=filter;
		
	}

	public QueryPlan.Cursor2 iterator() {
		return new ElementIterator(entries.elements());
	}
	
	
	public static class ElementIterator implements QueryPlan.Cursor2{
		
		public Enumeration enumeration;
		
		
		
		public ElementIterator(Enumeration elements) {
		
			this.enumeration=elements;
			
		}
		
		
		/**
		 * Each call takes the next element, so calling currentRow or next advances the cursor. It
		 * must be guarded by hasNext.
		 */
		public QueryPlan.Row currentRow(){
			Element el=null;
			CompositePredicate pred=(CompositePredicate)enumeration.nextElement();
			
			el= new Element(pred);
			
			return el;
		}

		public boolean hasNext() {
			return enumeration.hasMoreElements();
		}

		public Object next(){
			return currentRow();
		}

		/**
		 * Empty, so entries cannot be removed through the cursor.
		 */
		public void remove() {
			
		}

	}
	 
public static class Element implements QueryPlan.Row {

	public CompositePredicate layer;

	public Element(CompositePredicate compositePredicate){
		layer=compositePredicate;
	}


	@Override
	public RecordPredicate getPredicate() {
		// A wrapped layer with no predicates is reported as having no predicate at all (null), not
		// as an empty composite.
		if(!layer.hasPredicates()){
			return null;
		}
		return this.layer;
	}

	@Override
	public int getId2() {

		return this.layer.getNodeId();
	}
	
}
	
}
