/*
 * Turns a possibly nested geometry description into a flat list of regions once, at construction,
 * and raises the trigger while the position reported by the geo context lies inside at least one
 * of them. Enabling registers the trigger with the geo context, and disabling unregisters it.
 * After that, each "position" event re-runs evaluate through refresh, and listeners hear only real
 * changes of the raised status.
 */
package app.push.trigger;

import geometry.CylinderGeometry;
import geometry.EllipseGeometry;
import geometry.EllipticCylinderGeometry;
import geometry.Geometry;
import geometry.GeometryCollection;
import geometry.Shape;
import app.push.context.GeoContext;
import app.push.context.Position;
import app.shape.CircleArea;
import app.shape.CylinderRegion;
import app.shape.Region;
import app.shape.RotatedEllipse;
import app.shape.RotatedEllipseCylinder;
import events.ValueChangeEvent;
import events.ValueChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Raise depending on position provider data.
 * 
 * Geo trigger allows simple and  composite geometry.
 */
public class GeoTrigger extends BaseTrigger implements ValueChangeListener {

    /**
     * Supplies the position read by evaluate, and is the registry that setEnabled adds this
     * trigger to or removes it from.
     */
    public final GeoContext geoContext;
    /**
     * Holds the Region objects built by collectGeometries, or null when the geometry produced no
     * region at all.
     */
    public final List geometries;

    /**
     * Initialize a geo trigger.
     * 
     * @param geoContext            position provider and listener
     * @param geometry              geometries to test on position changes
     * @throws NullPointerException if geographicContext is null
     *                              if geometry is null
     */
    public GeoTrigger ( GeoContext geoContext, Geometry geometry ) {
        // Starts lowered; the status only moves once refresh runs, which here happens on a
        // position event after enabling.
        super(false);
        
        if ( geoContext == null ) {
            throw new NullPointerException("geographicContext is null");
        } else if ( geometry == null ) {
            throw new NullPointerException("geometry is null");
        }
        
        this.geoContext = geoContext;
        // A fresh list is filled recursively; an unknown geometry type makes this throw
        // IllegalStateException, so construction fails.
        this.geometries = collectGeometries(new ArrayList(), geometry);
    }

    @Override
    public void valueChanged ( ValueChangeEvent event ) {
        // Events with any other name leave the status untouched.
        if ( "position".equals(event.getName()) ) {
            refresh();
        }
    }

    @Override
    public boolean evaluate () {
        // No region was collected, for example from a GeometryCollection of size 0, so the trigger
        // counts as raised wherever the position is.
        if ( geometries == null ) {
            return true;
        }
        
        Position position = geoContext.getPosition();
        
        boolean inRegion = false;
        
        Iterator it = geometries.iterator();
        // Stops at the first region that holds the position, so one match among several regions is
        // enough to raise.
        while ( !inRegion && it.hasNext() ) {
            Region region = (Region) it.next();
            
            // The bounds test runs first, and the contains test only runs when it passes; outside
            // the bounds the region counts as a miss.
            boolean inBounds = region.inBounds(
                position.getX(), 
                position.getY(), 
                position.getZ() 
            );
            
            inRegion = inBounds 
                ? region.contains(position.getX(), position.getY(), position.getZ())
                : false;
        }
        
        return inRegion;
    }
    
    /**
     * Appends one Region per simple geometry to the given list and returns that same list, or null
     * if it is still empty.
     */
    public final List collectGeometries ( List geometries, Geometry geometry ) {
        if ( geometry != null ) {
            // The branches are tried in order and the first matching type wins; a Shape becomes a
            // circle area built from x, y, radius and limit, with no z.
            if ( geometry instanceof Shape ) {
                Shape circle = (Shape)geometry;
                
                // Create a circle area
                Region area = new CircleArea(
                    circle.getX(),
                    circle.getY(),
                    circle.getRadius(),
                    circle.getLimit()
                );
                
                geometries.add(area);
            } else if ( geometry instanceof EllipseGeometry ) {
                EllipseGeometry geoEllipse = (EllipseGeometry)geometry;
                
                // Create a ellipse area
                Region region = new RotatedEllipse(
                    geoEllipse.getX(),
                    geoEllipse.getY(),
                    geoEllipse.getAxisA(),
                    geoEllipse.getAxisB(),
                    geoEllipse.getAngle(),
                    geoEllipse.getScale()
                );
                
                geometries.add(region);
            } else if ( geometry instanceof CylinderGeometry ) {
                CylinderGeometry circleCylinder = (CylinderGeometry)geometry;
                
                // Create cylinder
                Region region = new CylinderRegion(
                    circleCylinder.getX(),
                    circleCylinder.getY(),
                    circleCylinder.getZ(),
                    circleCylinder.getRadius(),
                    circleCylinder.getHeight(),
                    circleCylinder.getLimit()
                );
                
                geometries.add(region);
            } else if ( geometry instanceof EllipticCylinderGeometry ) {
                // Create ellipse cylinder
                EllipticCylinderGeometry ellipseCylinder = (EllipticCylinderGeometry) geometry;
                Region region = new RotatedEllipseCylinder(
                    ellipseCylinder.getX(),
                    ellipseCylinder.getY(),
                    ellipseCylinder.getZ(),
                    ellipseCylinder.getAxisA(),
                    ellipseCylinder.getAxisB(),
                    ellipseCylinder.getAngle(),
                    ellipseCylinder.getHeight(),
                    ellipseCylinder.getScale()
                );
                
                geometries.add(region);
            } else if ( geometry instanceof GeometryCollection ) {
                GeometryCollection collection = (GeometryCollection) geometry;
                
                // Nested collections are flattened depth-first in index order; the recursive
                // return value is ignored because every call fills the same list.
                for ( int index = 0; index < collection.size(); index++ ) {
                    collectGeometries(geometries, collection.get(index));
                }
            } else {
                throw new IllegalStateException("Geometry has an unknown type : " + geometry.getType());
            }
        }
        
        // An empty list becomes null, which evaluate treats as always inside.
        return geometries == null || geometries.isEmpty() ? null : geometries;
    }    
    
    @Override
    public void setEnabled ( boolean enabled ) {
        // Registering only on a real change keeps the trigger from being added to, or removed
        // from, the context twice.
        if ( enabled != isEnabled() ) {
            super.setEnabled(enabled);
            
            if ( isEnabled() ) {
                // Once registered, the context delivers position events to valueChanged.
                geoContext.register(this);
            } else {
                geoContext.unregister(this);
            }
        }
    }    
}
