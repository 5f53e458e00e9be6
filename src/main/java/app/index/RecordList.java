package app.index;

import tree.Style;

import app.model.NodeBucket;
import app.model.NodeFilter;

import java.io.Serializable;
import java.util.Vector;

/**
 * A record list is a simple list of records.
 */
public class RecordList implements NodeBucket, NodeFilter, Serializable {
	public Vector items=new Vector();
	@Override
	public NodeFilter filter() { return this; }
	@Override
	public int size() { return items.size(); }
	@Override
	public boolean accepts(Style newItem) {
		// Every item is kept, duplicates included, and in insertion order.
		items.add(newItem);
		return true; // This list is not filtered we take all inputs.
    };
	@Override
    public Style nodeAt(int index) { return (Style) items.get(index); }
}
