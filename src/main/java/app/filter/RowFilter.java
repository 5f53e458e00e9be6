/*
 * Tests bounding boxes against a filter area and reports a count.
 */
package app.filter;

import geometry.BoundingBox;

public interface RowFilter {
    
    public boolean matches(BoundingBox bounds);
    
    public int count();
    
    public boolean includes(BoundingBox bounds);
    
    public boolean excludes(BoundingBox bounds);

}
