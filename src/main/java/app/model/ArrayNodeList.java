/*
 * Fixed-length node list filled by index with set; size is the array length, counting slots never
 * set, and the iterator reads the live array, so nextNode past the end throws
 * ArrayIndexOutOfBoundsException while remove does nothing.
 */
package app.model;

import tree.Style;

/**
 * List implementation with direct array access.
 */
public class ArrayNodeList extends NodeBase {
    public Style[] items;
    
    public ArrayNodeList(int size){
        items=new Style[size];
    }
    
    public int size() {
        return items.length;
    }

    public NodeIterator iterator() {
        return new ArrayNodeIterator();
    }
    
    public void set(int n,Style node){
        items[n]=node;
    }
    
    /**
     * Iterator over the array entries.
     */
    public class ArrayNodeIterator implements NodeIterator{
        public int index=0;
        
        public Style nextNode(){
            return items[index++];
        }
        
        public boolean hasNext() {
            return index<items.length;
        }

        public Object next() {
            return items[index++];
        }

        public void remove() {
        }
        
    }
    
}
