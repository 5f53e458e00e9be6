package app.model;

import tree.Style;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Node collection backed by a {@link List}.
 *
 */
public class LinkedNodeList extends NodeBase {
	
	public List items;
	
	public LinkedNodeList(){
		items=new LinkedList();
	}
	
	/**
	 * The given list is stored as is, so later changes to it show in this collection.
	 */
	public LinkedNodeList(List items){
		this.items=items;
	}
	
	public int size() {
		return items.size();
	}

	public NodeIterator iterator() {
		return new LinkedNodeIterator();
	}
	
	public void addNode(Style node){
		items.add(node);
	}
	
	/**
	 * With the default LinkedList, get walks the list, so looping over indexes costs quadratic
	 * time. The iterator avoids that.
	 */
	public Style nodeAt(int n){
		return (Style)items.get(n);
	}
	
	/**
	 * Iterator over the nodes in the list.
	 *
	 */
	public class LinkedNodeIterator implements NodeIterator{

		public Iterator iterator;
		
		/**
		 * Create a new instance.
		 */
		public LinkedNodeIterator(){
			// The iterator is taken at construction. For standard java.util lists, changing the
			// list afterwards other than through remove makes it throw
			// ConcurrentModificationException.
			iterator=items.listIterator();
		}
	
	    public Style nextNode(){
	        return (Style)iterator.next();
	    }
	    
	    /**
	     * Test for a next object.
	     */
	    public boolean hasNext() {
	        return iterator.hasNext();
	    }
	
	    public Object next() {
	        return iterator.next();
	    }
	
	    /**
	     * Removes the node from the backing list itself.
	     */
	    public void remove() {
	        iterator.remove();
	    }
		
	}

}
