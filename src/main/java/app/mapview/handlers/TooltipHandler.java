/*
 * Answers a tooltip request with one line of three fields, each preceded by U+00A4: text, x and y.
 * The text is the ifoi name with "&nbsp;" replaced and tags stripped. When showDistance is on and
 * the coordinates are valid, appendDistance adds the distance to the user's last tracked position,
 * formatted by formatDistance. The request path is pushed onto the URL history first, and the
 * TaskSequencer is suspended while the line is built. An unknown ifoi gives "..." with 0, 0.
 */
package app.mapview.handlers;

import app.container.AppContext;
import geometry.Coordinate;
import geometry.Geometry;
import geometry.GeometryCollection;
import geometry.MultiPoint;
import geometry.Point2;
import app.geometry.ShapeDistanceCalculator;
import app.history.HistoryUrls;
import app.broker.Broker;
import app.broker.BrokerApi;
import app.broker.BrokerException;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.sequencer.TaskSequencer;
import app.location2.LocationSource;
import geo.GeoTransformerAdapter;
import location.Track;
import tree.Tree;
import com.briravio.portal.userlocator.IPosition;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 *  Writes the tooltip of an ifoi, optionally followed by its distance to the user.
 */
public class TooltipHandler extends AbstractHandler {

    /**
     * Off by default, so appendDistance returns the text unchanged unless this is set.
     */
    public boolean showDistance = false;

    /**
     * Only distances strictly below this are shown; the default lets any finite distance through.
     */
    public float maxDistance = Float.MAX_VALUE;

    /**
     * Created on first use in formatDistance, which resets its fraction digits on every call.
     */
    public NumberFormat distanceFormat;

	@Override
	public void process(HttpRequest request, HttpResponse response) throws IOException {
		// Every request is pushed onto the history, before suspending and even when the ifoi is
		// unknown.
		HistoryUrls.pushHistory(getContext(), getPath());
		
		AppContext context = getContext();
		
        TaskSequencer taskSequencer = (TaskSequencer)context.getAttribute(ContextKeys.KEY_ID);
        BrokerApi broker = (Broker)context.getAttribute(ContextKeys.KEY_COLOR);
        PortalContext localPortal = (PortalContext)context.getAttribute(ContextKeys.KEY_DEFAULT);
        
        PrintWriter out = response.getWriter();
        
		try {
			taskSequencer.suspend();
			
	        String ifoiId = request.getParameter("id");
	        String sAnnot = request.getParameter("nb");
	        // -1 means no point index. An empty or non-numeric nb keeps -1, so a multi-point
	        // geometry gets no coordinate.
	        int annot = -1;
	        if (sAnnot != null) {
	            try {
	                if (sAnnot.length() != 0)
	                	annot = Integer.parseInt(sAnnot);
	            } catch (NumberFormatException e) {
	              // do nothing
	            }
	        }
	        String mapViewCoords = request.getParameter("interfaceCoords");
	        Tree ifoi = null;
	        if (ifoiId != null) {
	            try {
	            	ifoi = broker.lookup(ifoiId);
	            } catch (BrokerException e) {
	                // the ifoi stays null
	            }
	        }
	        
	        float x = 0;
	        float y = 0;
	        boolean validCoord = false;
	    	String tooltip = "...";
	    	
        	if (ifoi != null) {
		        tooltip = getIfoiName(ifoi, localPortal);
		        tooltip = stripHtml(tooltip);
		        
		        // Coordinates are only taken for root belrirel; others keep 0, 0 and get no distance.
		        if (ifoi.isRoot()) {
			        Geometry guide = ifoi.getProperties();			
			        // Type 6 is read as a MultiPoint where nb picks the point (nb=2 on five points
			        // takes the third). Type 0 is a single Point2. Types 1 and 7 take the
			        // coordinates from interfaceCoords instead.
			        if (guide.getType() == 6) {
			            GeometryCollection collection = (MultiPoint)guide;
			            if (annot >= 0 && annot < collection.getCount()) {
			              Coordinate pt2 = (Point2)collection.getGeometry(annot);
			              x = pt2.getX();
			              y = pt2.getY();
			              validCoord = true;
			            }
			        } else if (guide.getType() == 0) {
			            Coordinate collection = (Point2)guide;
		                x = collection.getX();
		                y = collection.getY();	  	
		                validCoord = true;              
			        } else if (guide.getType() == 1 || guide.getType() == 7) {
			        	if (mapViewCoords != null && mapViewCoords.length() != 0) {
			        		// "12.5::40.25" gives x 12.5 and y 40.25. A value without "::" or with
			        		// non-numbers throws, and AbstractHandler.service reports it.
			        		String[] tokens = mapViewCoords.split("::");
			        		x = Float.parseFloat(tokens[0]);
			        		y = Float.parseFloat(tokens[1]);
			        		validCoord = true;
			        	}
			        }
		        }
		        // Non-root ifois reach this with validCoord false and so get no distance.
		        tooltip = appendDistance(tooltip, validCoord, x, y, localPortal);
        	}		    		    
	        StringBuffer buffer = new StringBuffer(2048);
	        // x and y use float's toString, so missing coordinates appear as 0.0.
	        tooltip =  buffer.append("\u00A4")
	                                  .append(tooltip)
	                                  .append("\u00A4")
	                                  .append( x )
	                                  .append("\u00A4")
	                                  .append( y )
	                                  .toString();
	        out.println(tooltip);
	        // Closing the writer ends the response; finally still resumes the sequencer.
	        out.close();
		}
		finally {
			taskSequencer.resume();
		}
	}
	
	public String stripHtml(String xhtml) {
		// Removes everything from a '<' to the next '>': "<b>Gare</b> Nord" becomes "Gare Nord". A
		// '<' with no later '>' is kept.
		return xhtml.replaceAll("<[^>]*>", "");
	}
	
    public String appendDistance(String tooltip, boolean validCoord, float x, float y, PortalContext pc) {
        if (!showDistance || !validCoord)
          return tooltip;
        
        // Each early return leaves the text unchanged: no geo transformer, no active location
        // source, or an empty track 1.
        if (pc.getGeoTransformer() == null) return tooltip;

        LocationSource dc = (LocationSource) pc.getRequestStore();

        if (dc == null || !dc.isActive()) return tooltip;

        final Track si = dc.getTrack(1);
        if (si.size() <= 0)
          return tooltip;

        IPosition state = si.getLastPosition();
        
        ShapeDistanceCalculator coordinatesTransform =new ShapeDistanceCalculator(new GeoTransformerAdapter(pc.getGeoTransformer()));
        // The circle is centred on the last position with radius Float.MAX_VALUE. A result of -1
        // from distanceTo is treated as no distance.
        coordinatesTransform.setCircle(state.getCenterX(), state.getCenterY(), Float.MAX_VALUE);
        float distance = coordinatesTransform.distanceTo(x, y);
        
        if (distance == -1)
          return tooltip;
        if (distance < maxDistance) {
          return tooltip + " (" + formatDistance(distance) + ")" ;
        } else {
          return tooltip;
        }
    }

    public final String formatDistance(float distance) {
        // A zero or negative distance formats as an empty string.
        if (distance <= 0)
          return "";
        if (distanceFormat == null)
          distanceFormat = new DecimalFormat();
        float decimalDistance;
        
        // Above 1000 the value is shown in km with one decimal, otherwise in m with none: 1534
        // gives "1.5 km" and 850.4 gives "850 m", with separators from the default locale.
        if (distance > 1000) {
          decimalDistance = distance / 1000f;
          distanceFormat.setMaximumFractionDigits(1);
        } else {
          decimalDistance = distance;
          distanceFormat.setMaximumFractionDigits(0);
        }

        // Uses the same threshold as the scaling above, so the unit always matches the number.
        String unit = distance > 1000 ? " km" : " m";

        return distanceFormat.format(decimalDistance) + unit;
    }
    
	/**
	 * Returns the name of the ifoi used as tooltip.
	 * @param ifoi
	 * @param localPortal
	 * @return the tooltip
	 */
	public String getIfoiName(Tree ifoi, PortalContext localPortal) {
        String label = ifoi.getName();
        // Only "&nbsp;" is turned into a space here; stripHtml removes tags afterwards.
        label = label.replace("&nbsp;", " ");
        return label;
	}
}
