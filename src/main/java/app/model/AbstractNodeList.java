package app.model;

import tree.Style;

/**
 * Partial {@link NodeTree} implementation that serves as its own
 * {@link NodeIndex}. The size is the sum of the bucket sizes, and added nodes
 * are sorted into buckets by their weight. {@link FlatNodeIterator} iterates
 * over the nodes of all buckets in order.
 */
public abstract class AbstractNodeList extends NodeBase implements NodeTree, NodeIndex {
	
    /**
     * Walks every entry on each call, so the cost grows with the number of buckets. A tree with no
     * entries reports 0.
     */
    public int size() {
        int n=0;
        NodeTreeIterator entries=entryIterator();
        while(entries.hasNext()){
            NodeTreeEntry e=entries.nextEntry();
            NodeBucket bucket=e.bucket();
            n+=bucket.size();
        }
        return n;
    }
    
    /**
     * See {@link NodeTree#index()}.
     * @return see method.
     */
    public NodeIndex index(){
        return this;
    }
    
    /**
     * See {@link NodeIndex#addAll(NodeCollection)}.
     * @param list see method.
     */
    public void addAll(NodeCollection list){
        // A NodeTree is copied bucket by bucket under its own keys. Any other collection is keyed
        // by each node's weight.
        if(list instanceof NodeTree){
            addTree((NodeTree)list);
        }
        else{
            NodeIterator iter=list.iterator();
            while(iter.hasNext()){
                Style node = iter.nextNode();
                int key = node.getWeight();
                // An existing bucket is reused. bucketAt is reached only when nodeAt returns null.
                NodeBucket bucket = nodeAt(key);
                if (bucket == null) {
                    NodeIndex index = index();
                    bucket = index.bucketAt(key);
                }
                NodeFilter filter=bucket.filter();
                // The node is handed to the bucket's filter, and the boolean result is ignored.
                filter.accepts(node);
            }
        }
    }
    
    /**
     * Adds all nodes of a node tree, bucket by bucket.
     * @param list the node tree.
     */
    public final void addTree(NodeTree list){
        // Source keys are kept, so nodes under key 7 in the source go to this tree's bucket 7.
        NodeTreeIterator entries=list.entryIterator();
        while(entries.hasNext()){
            NodeTreeEntry entry=entries.nextEntry();
            NodeBucket bucket=nodeAt(entry.key());
            if(bucket==null){
                bucket=bucketAt(entry.key());
            }
            NodeFilter filter=bucket.filter();
            NodeBucket nodes=entry.bucket();
            for(int i=0;i<nodes.size();i++){
                Style node=nodes.nodeAt(i);
                filter.accepts(node);
            }
        }
    }
    
    /**
     * Simple in-order {@link NodeIterator} implementation based on nested
     * {@link NodeTreeIterator} iterators.
     */
    public static class FlatNodeIterator implements NodeIterator{
        public NodeBucket current=null;
        /**
         * An index of -1 means no bucket has been taken yet. advance leaves it at -1 when the
         * source is empty.
         */
        public int index=-1;
        public NodeTreeIterator source;
        
        public FlatNodeIterator(NodeTreeIterator source){
            this.source=source;
        }
        
        public final void advance(){
            if(source.hasNext()){
                current=source.nextEntry().bucket();
                index=0;
            }
        }
        
        /**
         * Returns null when exhausted instead of throwing.
         */
        public Style nextNode() {
            if(index==-1){
                advance();
            }
            if(index==-1){
                return null;
            }
            else if(index<current.size()){
                return current.nodeAt(index++);
            }
            while(source.hasNext()){
                current=source.nextEntry().bucket();
                if(current.size()>0){
                    // Node 0 is returned right away, so the next read starts at 1.
                    index=1;
                    return current.nodeAt(0);
                }
            }    
            return null;
        }

        public boolean hasNext() {
            if(index==-1){
                advance();
            }
            if(index==-1){
                return false;
            }
            else if(index<current.size()){
                return true;
            }
            // Skips any run of empty buckets and leaves index 0 on the next non-empty one, so a
            // following nextNode reads from there.
            while(source.hasNext()){
                current=source.nextEntry().bucket();
                index=0;
                if(current.size()>0){
                    return true;
                }
            }
            return false;
        }

        public Object next() {
            return nextNode();
        }

        /**
         * Does nothing, so callers cannot remove nodes through this iterator.
         */
        public void remove() {
            // removal is not supported
        }
        
    }
    
}
