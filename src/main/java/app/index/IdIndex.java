package app.index;

import app.layout.Layout;
import util.BrokerMap;
import app.model.AbstractNodeList;
import app.model.NodeBucket;
import app.model.NodeIterator;
import app.model.NodeTree;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Index of record lists keyed by the ids of a given set of {@link Layout} records.
 * <p>
 *          <b>Usage</b><br>
 *          A bucket can only be created for an id that belongs to one of the indexed {@link Layout} instances.
 *          You can retrieve a bucket by its id or iterate on all entries.
 *          <br><br>
 */
public class IdIndex extends AbstractNodeList implements Serializable {

	/**
	 * All entries in this index container, keyed by id.
	 */
    public BrokerMap entryMap = new BrokerMap();
    /**
     * Defines which ids may get a bucket and the order used by entries().
     */
    public final Layout nodes[];
    
    /**
     * Builds an index on a collection of {@link Layout} records.
     * @param nodes the layouts to index
     */
    public IdIndex(Layout nodes[]) {
    	this.nodes = nodes;
    }

    @Override
    public NodeBucket bucketAt(int index) {
        // Returns null for ids not in nodes. Each call makes a new empty list and replaces any
        // earlier entry for the id, discarding its records.
        if(!containsId(index)) return null;
        RecordList n = new RecordList();
        entryMap.put(index, new IndexEntry(index, n));
        return n;
    }

    @Override
    public NodeBucket nodeAt(int index) {
        // Null until bucketAt has created a bucket for the id.
        IndexEntry node = (IndexEntry) entryMap.get(index);
        return node == null ? null : node.bucket();
    }

    @Override
    public NodeTree.NodeTreeIterator entries() {
        // Walks every node in array order, including ids with no bucket. A node listed twice
        // yields its entry twice.
        return new EntryIterator();
    }

    @Override
    public NodeIterator iterator() {
        // Covers only ids that have a bucket, in the map's enumeration order.
        return new FlatNodeIterator(new EnumerationIterator(entryMap));
    }

    @Override
    public NodeTree.NodeTreeIterator entryIterator() {
        return new EnumerationIterator(entryMap);
    }
    
    /**
     * Linear scan over nodes, done on every bucketAt call.
     */
    public final boolean containsId(int index) {
    	for (int i = 0; i < nodes.length; i++) {
			if(nodes[i].getId() == index) {
				return true;
			}
		}
    	return false;
    }

    public class EntryIterator implements NodeTree.NodeTreeIterator {

        public int index = 0;

        @Override
        public boolean hasNext() {
            return index < IdIndex.getNodes(IdIndex.this).length;
        }

        @Override
        public Object next() {
            return nextEntry();
        }

        @Override
        public void remove() {
            //not use
        }

        @Override
        public NodeTree.NodeTreeEntry nextEntry() {
        	// Callers must check hasNext first; past the end the array index throws. Ids without a
        	// bucket get an entry whose bucket is null.
        	Layout l = getNodes(IdIndex.this)[index++];
            IndexEntry node = (IndexEntry) getEntries(IdIndex.this).get(l.getId());
            return node == null ? new IndexEntry(l.getId(), null) : node;
        }
    }

    public static class EnumerationIterator implements NodeTree.NodeTreeIterator {

        public BrokerMap m;
        public Enumeration ele;

        public EnumerationIterator(BrokerMap m) {
            this.m = m;
            ele = m.elements();
        }

        @Override
        public boolean hasNext() {
            return ele.hasMoreElements();
        }

        @Override
        public Object next() {
            return nextEntry();
        }

        @Override
        public void remove() {
            //not use.
        }

        @Override
        public NodeTree.NodeTreeEntry nextEntry() {
            return (NodeTree.NodeTreeEntry) ele.nextElement();
        }
    }

    public static class IndexEntry implements NodeTree.NodeTreeEntry, Serializable {

        public RecordList value;
        public int id;

        public IndexEntry(int id, RecordList value) {
            this.value = value;
            this.id = id;
        }

        @Override
        public int key() {
            return id;
        }

        @Override
        public NodeBucket bucket() {
            return value;
        }
    }

	/**
	 * Accessors used by the inner iterator.
	 */
	public static Layout[] getNodes(IdIndex idIndex) {
		return idIndex.nodes;
	}

	public static BrokerMap getEntries(IdIndex idIndex) {
		return idIndex.entryMap;
	}
}
