package app.init;

import app.broker.Broker;
import app.broker.BrokerException;
import app.geometry.ShapeDistance;
import app.geometry.ShapeDistanceCalculator;
import app.model.NodeBase;
import app.model.NodeCollection;
import app.model.LinkedNodeList;
import app.model.NodeIterator;
import app.poistore.PoiStore;
import app.simplesteps.SimpleStepList;
import app.shape.DistanceShape;
import geometry.BoundingBox;
import location.PositionTracker;
import tree.Style;

import com.briravio.portal.userlocator.IPosition;

import containers.ContainerHolder;

import java.util.Arrays;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Finds gkds around the current position of the map.
 *
 */
public class GkdServiceProvider implements DistanceShape, PoiStore, ContainerHolder {
    public PositionTracker map;
    public Broker positionSource;
    public ShapeDistance distanceCalc;
    
    public GkdServiceProvider(PositionTracker map, BoundingBox rect, Broker positionSource) {
        this.map = map;
        this.positionSource = positionSource;
        this.distanceCalc = new ShapeDistanceCalculator();
    }
    
    /**
     * Shares the same calculator that the collect methods set the circle on.
     */
    @Override
    public float distanceTo(float x, float y) {
        return distanceCalc.distanceTo(x, y);
    }

    @Override
    public void setCircle(float x, float y, float radius) {
        distanceCalc.setCircle(x, y, radius);
    }

    /**
     * Fixed-size array of results; size returns the array length.
     */
    public static class PointCollection extends NodeBase {
        public DistanceItem[] shapes;

        public PointCollection(int size) {
            this.shapes = new DistanceItem[size];
        }
        public PointCollection(DistanceItem[] shapes) {
            this.shapes = shapes;
        }
        @Override
        public int size() {
            return shapes.length;
        }
        @Override
        public NodeIterator iterator() {
            return new PointIterator();
        }
        public DistanceItem getShape(int index) {
            return shapes[index];
        }        
        /**
         * The size must not exceed the current length. The same size keeps the array; a smaller
         * one copies the prefix, e.g. capacity 5 with 3 added gives a 3-element array.
         */
        public void trimTo(int size) {
            if (size == this.shapes.length) return;
            DistanceItem[] newShapes = new DistanceItem[size];
            System.arraycopy(this.shapes, 0, newShapes, 0, size);
            this.shapes = newShapes;
        }  

        public void setShape(int index, DistanceItem shape) {
            this.shapes[index] = shape;
        }
        
        /**
         * nextNode and next do no bounds check; callers must ask hasNext first.
         */
        public class PointIterator implements NodeIterator {
            public int index = 0; 
            @Override
            public Style nextNode() {
                return shapes[this.index++];
            }
            @Override
            public Object next() {
                return shapes[this.index++];
            }
            @Override
            public boolean hasNext() {
                return this.index < shapes.length;
            }
            @Override
            public void remove() {
                
            }
        }
    }
    
	public PointCollection findInRange(NodeCollection gkds, float range) {
		return findInRangeFiltered(gkds, range, false);
	}
    //Collects the gkds with their distance to the current map position;
    //if filtered is set, gkds without a distance (-1) are left out
	public PointCollection findInRangeFiltered(NodeCollection gkds, float range, boolean filtered) {

		// The position of channel 1 is the map position; a NaN center means no coordinates.
		IPosition location = this.map.getChannel(1).getCurrentPosition();
		float x = location.getCenterX();
		float y = location.getCenterY();
		NodeCollection collected = collectInRange(x, y, gkds, this.distanceCalc, range, filtered);
		// The cast holds because collectInRange always returns a PointCollection.
		return (PointCollection)collected;
	}
	
	public NodeCollection collectInRange(float x, float y, 
			NodeCollection gkds, ShapeDistance distanceCalc, float range, boolean filtered) {

		PointCollection collection;
		// Without coordinates, a filtered call returns an empty collection, and an unfiltered one
		// keeps every gkd with distance -1. The circle is not set then.
		boolean noCoordinates = (Float.isNaN(x) || Float.isNaN(y));
		if (noCoordinates) {
			if (filtered) {
				return new PointCollection(0);
			}
		}
		else {
			distanceCalc.setCircle(x, y, range);
		}
		
		NodeIterator gkdsIt = gkds.iterator();
		int added = 0;
		// The capacity is taken from size, so the iterator must yield no more items than that,
		// or setShape throws. Fewer items are cut off by trimTo.
		collection  = new PointCollection(gkds.size());
		
		while (gkdsIt.hasNext()) {
			Style node = gkdsIt.nextNode();
			double distance = noCoordinates?-1:distanceCalc.computeDistance(node, this.positionSource);
			
			// Only an exact -1 is dropped. The range is used only by setCircle; no item is dropped
			// for being too far.
			if (filtered && distance == -1) {
				continue;
			}
			
			collection.setShape(added++, new DistanceItem(node, distance));
		}

		collection.trimTo(added);
		gkds = collection;
		return gkds;
	}
    
    /**
     * Finds the nearest gkds around the current map position as given by PositionTracker
     * 
     * @param gkds The GKDs in which to find the nearest ones.
     * @param range The maximum range to search for nearby GKDs.
     * @param max The maximum number of the neaerest GKDs to return. (-1 for all within
     * the range.)
     * @param filtered Adds GKDs without a distance when fewer than max were found.
     */
	public PointCollection findNearest(NodeCollection gkds, float range, int max, boolean filtered) {

		IPosition location = this.map.getChannel(1).getCurrentPosition();
		float x = location.getCenterX();
		float y = location.getCenterY();
		NodeCollection collected = collectNearest(x, y, gkds, this.distanceCalc, range, max, filtered);
		return (PointCollection)collected;
	}
	
	/**
	 * Result order: area items (distance 0, or all items with -1 when there are no coordinates),
	 * then found items by ascending distance up to max, then items without a distance.
	 */
	public NodeCollection collectNearest(float x, float y, 
			NodeCollection gkds, ShapeDistance distanceCalc, float range, int max,
			boolean filtered) {
		
        Vector found = new Vector();
        Vector area = new Vector();
        boolean noCoordinates = (Float.isNaN(x) || Float.isNaN(y));
        if (!noCoordinates) {
            distanceCalc.setCircle(x, y, range);
        }
        NodeIterator gkdsIt = gkds.iterator();
        Vector notAvailable = null;
        if (filtered) notAvailable = new Vector();
        
        while (gkdsIt.hasNext()) {
            Style node = gkdsIt.nextNode();
            if (noCoordinates) {
                area.addElement(new DistanceItem(node, -1));
                continue;
            }
            double distance = distanceCalc.computeDistance(node, this.positionSource);
            // Distance 0 goes to the area list, which max does not limit. Items beyond the range
            // are dropped. Negative distances are kept only when filtered.
            if (distance >= 0) {
                if (distance == 0) {
                    area.addElement(new DistanceItem(node, 0));
                }
                else if (distance <= range) {
                    found.addElement(new DistanceItem(node, distance));
                }
            } else if (filtered) {
                // distance -1: not available
                notAvailable.add(new DistanceItem(node, Double.NaN));
            }
        }
        
        // sort the found items by distance, in place
        Object[] results = found.toArray();
        // Sorting objects is stable, so equal distances keep the iteration order. The loop below
        // writes the sorted order back into found.
        Arrays.sort(results);
        ListIterator foundIt = found.listIterator();
        for (int i = 0; i < results.length; i++) {
            foundIt.next();
            foundIt.set(results[i]);
        }
        
        int foundNr = found.size();
        // max must be -1 (no limit) or at least 0; any other negative value gives a negative array
        // size.
        if (max != -1) foundNr = Math.min(max, foundNr);
        int notAvailableNr;
        // With max -1 this test is never true, so items without a distance are added only under a
        // real max. For example, max 5 with 3 found and 4 unavailable adds 2.
        if (foundNr < max && filtered && notAvailable.size() != 0) {
            if (max != -1) notAvailableNr = Math.min(max - foundNr, notAvailable.size());
            else notAvailableNr = notAvailable.size();
        } else {
            notAvailableNr = 0;
        }
        // Size = area items + capped found items + added unavailable items.
        DistanceItem[] realColl = new DistanceItem[area.size() + foundNr + notAvailableNr];
        //add area items first
        for (int i = 0 ; i < area.size(); i++) {
            realColl[i] = (DistanceItem)area.elementAt(i);
        }
        //add best found up to max
        for (int i = 0 ; i < foundNr; i++) {
            DistanceItem f = (DistanceItem)found.elementAt(i);
            realColl[area.size() + i] = f;
        }
        if (filtered && notAvailableNr != 0) {
            for (int j = 0 ; j < notAvailableNr; j++) {
                DistanceItem n = (DistanceItem)notAvailable.elementAt(j);
                realColl[j + foundNr + area.size()] = n;
            }
        }
        return new PointCollection(realColl);
    }
    
    
    /** The stops of a route: the items of its link list 2, as the POI finder walks a route; none without a route. */
    @Override
    public NodeCollection getTourStops(String id) {
        if (id == null) {
            return new LinkedNodeList();
        }
        try {
            return new SimpleStepList(id, this.positionSource.lookup(id).getNode(2), this.positionSource);
        } catch (BrokerException e) {
            return new LinkedNodeList();
        }
    }

    /** The route itself (its header), to draw its line. */
    @Override
    public NodeCollection getTour(String id) {
        LinkedNodeList tour = new LinkedNodeList();
        try {
            tour.addNode(this.positionSource.fetch(id));
        } catch (BrokerException e) {
            // no such route: nothing to draw
        }
        return tour;
    }

    /** The items shown around the selected route: its stops. */
    @Override
    public NodeCollection getItems(String id) {
        return getTourStops(id);
    }

    @Override
    public BoundingBox getBounds(String id) {
        try {
            return this.positionSource.fetch(id).getBounds();
        } catch (BrokerException e) {
            return null;
        }
    }

    /** The route group holds no item until a route is selected (then the map page fills it). */
    @Override
    public NodeCollection getContainer() {
        return new LinkedNodeList();
    }
}
