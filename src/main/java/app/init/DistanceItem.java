/*
 * Pairs a Style item with a distance so that items can be sorted by that distance. Every Style
 * method forwards to the wrapped item, and compareTo looks only at the distance field.
 */
package app.init;

import geometry.BoundingBox;
import tree.Style;

public class DistanceItem implements Style, Comparable {

    public Style item;
    public double distance;
    
    public DistanceItem(Style item, double distance) {
        this.item = item;
        this.distance = distance;
    }
    
    public double getDistance() {
        return this.distance;
    }
    
    @Override
    public int compareTo(Object o) {
        DistanceItem dPair = null;
        try {
            dPair = (DistanceItem) o;
        }
        catch (ClassCastException e) {
            throw e;
        }
        // Gives ascending order: 2.0 sorts before 5.0, and two -1 distances compare as 0. A NaN
        // distance fails both tests, so it compares as 1 against anything.
        if (this.distance < dPair.distance) return -1;
        if (this.distance == dPair.distance) return 0;
        return 1;
    }
    
    @Override
    public boolean isVisible() {
        return this.item.isVisible();
    }

    @Override
    public int getWeight() {
        return this.item.getWeight();
    }

    @Override
    public String getId() {
        return this.item.getId();
    }

    @Override
    public String getName() {
        return this.item.getName();
    }
    
    @Override
    public BoundingBox getFont() {
        return this.item.getFont();
    }

    @Override
    public boolean isEnabled() {
        return this.item.isEnabled();
    }
    
}
