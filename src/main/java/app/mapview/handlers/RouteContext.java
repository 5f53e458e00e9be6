/*
 * Holds the tile sources, request parameters, layer configuration, zoom flags and a list of
 * candidate levels, and builds TileLayout objects from them. Both builders copy the configured
 * layers, look for null slots to place an "ifoi" start marker, the resolved feature layer and an
 * end marker, then choose a center and level. In mode 0, pickLevel picks the first level whose
 * scaled distance fits the view, and the center becomes the midpoint between the user and the
 * feature. maxZoom == 3 and minZoom == 2 override the chosen center and level after that logic.
 * The resolver, fallbackFeature and zoom fields are public and must be set before the build
 * methods are called.
 */
package app.mapview.handlers;

import app.broker.BrokerException;
import app.error.ServiceException;
import app.geo2.GeoPoint;
import geometry.BoundingBox;
import app.markup.ContainerGroup;
import app.markup.GroupTag;
import app.portal.PortalContext;
import app.slideshow.model.ConfigException;
import app.slideshow.model.Resolver;
import app.slideshow.model.SizedItem;
import app.tiles.LoadRequest;
import app.tiles.TileLayout;
import java.util.Map;
import layer.Layer;
import layer.NamedLayer;
import map.center.Center;
import map.center.ExplicitCenter;
import map.center.IfoiCenter;
import map.center.UserCenter;
import tree.Tree;

public class RouteContext {
	
	/**
	 * Candidate levels in preference order; pickLevel returns the first that fits, and the
	 * builders use the last entry when none fits.
	 */
	public GeoPoint[] levels;
    public ContainerGroup mainSource;
    public ContainerGroup overlaySource;
    public ContainerGroup fallbackSource;
    public Map params;
    public TileLayout config;
    public int minZoom = 0;
    public int maxZoom = 0;
    /**
     * When set, both builders use this tree instead of the id or document tree they are given and
     * tag the layout with its id.
     */
    public Tree fallbackFeature = null;
    public PathResolver resolver = null;

	public RouteContext(ContainerGroup mainSource,
    		ContainerGroup overlaySource, ContainerGroup fallbackSource,
    		Map params, TileLayout config, String pathProp, GeoPoint[] levels) {
		this.mainSource = mainSource;
		this.overlaySource = overlaySource;
		this.fallbackSource = fallbackSource;
		this.params = params;
		this.config = config;
		this.levels = levels;
	}
	
	public interface PathResolver {
	    NamedLayer resolve(String id);
	}
	
	/**
	 * Without a PathResolver a plain NamedLayer is built from the id; a resolver replaces that
	 * default.
	 */
	public final NamedLayer resolve(String id) {
	    return (resolver == null) ? new NamedLayer(id) : resolver.resolve(id);
	}

	/**
	 * @return the maxZoom
	 */
	public int getMaxZoom() {
		return this.maxZoom;
	}

	/**
	 * @return the minZoom
	 */
	public int getMinZoom() {
		return this.minZoom;
	}

	public SizedItem loadResponse(String id, String strategy, float dpi, Resolver resolver, Resolver.Context2 ctx) throws ServiceException {
		LoadRequest req = new LoadRequest(id, strategy, dpi);
		try {
			// Any ConfigException from the resolver is rethrown as a ServiceException with code 0,
			// so callers handle one exception type.
			return (SizedItem) resolver.create(req, ctx);
		} catch (ConfigException ex) {
			throw new ServiceException(0, ex);
		}
	}
	
    public TileLayout buildTileLayouts(String id, boolean useUserCenter, int mode, boolean addRouteId, boolean isSkip, int skipMode, PortalContext ctx) {
        // A fallback feature replaces the given id and forces the route id property onto the
        // result.
        if (!addRouteId && (fallbackFeature != null)) {
        	addRouteId = true;
            id = fallbackFeature.getId();
        }
        
        // look up the feature tree for the id
        Tree fallbackTree = null;
        // A failed lookup leaves fallbackTree null, which disables the feature center and the
        // zoom-to-feature step below.
        try {
        	fallbackTree = ctx.getSession().getTree(id);
        } catch (BrokerException ex) {
            // no feature for this id
        }
        
        Center userCenter = new UserCenter();
        Center featureCenter = (fallbackTree == null) ? null : new IfoiCenter(fallbackTree.getStyle());
        Layer[] origLayers = config.getLayerConfig().getLayers();
        Layer[] layers = new Layer[origLayers.length];
        
        // copy the layers and find free slots for the feature markers
        int c1 = -1;
        int c2 = -1;
        int c3 = -1;
        // Root trees of type 1 or 7 take free slots from the front: the first null is the start
        // marker, the second is the feature layer, the third is the end marker. With nulls at 1,
        // 2, 3 and 4, this gives c1=1, c3=2, c2=3.
        if ((fallbackTree != null) && (fallbackTree.isRoot()) && 
        		((fallbackTree.getProperties().getType() == 1) || 
        				(fallbackTree.getProperties().getType() == 7))) {
        	
        	for (int i = 0; i < origLayers.length; i++) {
                if (origLayers[i] == null) {
                    if (c1 == -1) {
                        c1 = i;
                    } else if (c3 == -1) {
                        c3 = i;
                    } else if (c2 == -1) {
                        c2 = i;
                    }
                }
        		layers[i] = origLayers[i];
        	}       	
        } else {
        	// Other trees take slots from the back: the last null is the end marker, the one
        	// before it is the feature layer, the third from the end is the start; nulls at 1 to 4
        	// give c2=4, c3=3, c1=2.
        	for (int i = origLayers.length - 1; i >= 0; i--) {
                if (origLayers[i] == null) {
                    if (c2 == -1) {
                        c2 = i;
                    } else if (c3 == -1) {
                        c3 = i;
                    } else if (c1 == -1) {
                        c1 = i;
                    }
                }
                layers[i] = origLayers[i];
        	}       	
        }
        
        // The markers are added only if three free slots were found; otherwise the layers are
        // copied unchanged.
        if ((c1 != -1) && (c2 != -1) && (c3 != -1)) {
            layers[c1] = new GroupTag.ElementStartMarker("ifoi");
            layers[c3] = resolve(id);
            layers[c2] = new GroupTag.ElementEndMarker("ifoi");
        }
        
        // determine output center and zoom level
        Center outputCenter;
        if ((useUserCenter) || (featureCenter == null)) {
        	outputCenter = userCenter;
        } else {
        	outputCenter = featureCenter;
        }
        GeoPoint outputLevel = config.getViewConfig().getLevel();
        // metricDistance is the largest of the center offsets and the feature's box width and
        // height, so the chosen level shows both the user and the whole feature.
        if ((mode == 0) && (featureCenter != null) && (fallbackTree != null) && (overlaySource != null)) {
        	double xDistance = featureCenter.getX() - userCenter.getX();
        	double yDistance = featureCenter.getY() - userCenter.getY(); 
        	BoundingBox bbox = fallbackTree.getStyle().getBounds();
        	float featureXDim = bbox.getMaxX() - bbox.getMinX();
        	float featureYDim = bbox.getMaxY() - bbox.getMinY();
            double metricDistance = Math.max(
            		Math.max(Math.abs(xDistance), Math.abs(yDistance)),
                    Math.max(featureXDim, featureYDim));
            outputLevel = pickLevel(metricDistance);
            // skipMode 0 centers between the user and the feature if a level fits, and otherwise
            // zooms to the last level on the feature; modes 1 and 2 keep the picked level but
            // center on the feature or on the user.
            if ((skipMode == 0) && (outputLevel != null)) {
                outputCenter = new ExplicitCenter(
                		userCenter.getX() + xDistance / 2.0, 
                		userCenter.getY() + yDistance / 2.0);
            } else if ((skipMode == 0) && (outputLevel == null)) {
            	outputLevel = levels[levels.length - 1];
            	outputCenter = featureCenter;
            } else if (skipMode == 1) {
            	outputCenter = featureCenter;
            } else if (skipMode == 2) {
            	outputCenter = userCenter;
            }
        }
  	    
        if (maxZoom == 3) {
	    	outputCenter = new UserCenter();
	    } 
	    // A null level here comes from pickLevel failing in a mode other than 0, so the configured
	    // level is used.
	    if ((minZoom == 2) || (outputLevel == null)) {
            outputLevel = config.getViewConfig().getLevel();
    	}
    	TileLayout answer = new TileLayout(outputCenter,
    			outputLevel, layers, 
    			config.getViewConfig().getWidth(),                     
    			config.getViewConfig().getHeight(),             
    			config.getViewConfig().isAutoZoom()); 
        // The route id is stored under ROUTE_ID_KEY and, when skipping, the same id under
        // SKIP_KEY.
        if (addRouteId) {
            answer.setProperty(NamedLayer.ROUTE_ID_KEY, id);
        }
        if (isSkip) {
            answer.setProperty(NamedLayer.SKIP_KEY, id);
        }
        return answer;
    }
    
    public TileLayout buildLayersAt(int mode, Tree documentTree) {
    	Tree documentFallback = documentTree;
    	boolean willUseFallback = ((fallbackFeature != null) ? true : false);
    	if (willUseFallback) {
    		documentFallback = fallbackFeature;
    	}
      	        
        // copy the layers and find free slots for the feature markers
    	Layer[] layers = config.getLayerConfig().getLayers();
    	Layer[] origLayers = new Layer[layers.length];
    	int c1 = -1;
        int c2 = -1;
        int c3 = -1;
        int c4 = -1;
        int c5 = -1;
        int c6 = -1;
        int c7 = -1;
        // Scans from the back and fills seven slot indices in the order c2, c5, c6, c7, c4, c3,
        // c1; with nulls at 0 to 6 this gives c4=2, c3=1, c1=0, and only those three get markers.
        for (int i = layers.length-1; i >= 0; i--) {
            if (layers[i] == null) {
                if (c2 == -1) {
                    c2 = i;
                } else if (c5 == -1) {
                	c5 = i;
                } else if (c6 == -1) {
                	c6 = i;
                } else if (c7 == -1) {
                	c7 = i;
                } else if (c4 == -1) {
                	c4 = i;
                } else if (c3 == -1) {
                	c3 = i;
                } else if (c1 == -1) {
                    c1 = i;
                }
            }
            origLayers[i] = layers[i];
        }  
        // c1 is assigned last, so a non -1 value means all seven slots were found and c3 and c4
        // are also valid.
        if (willUseFallback && (c1 != -1)) {
	    	origLayers[c1] = new GroupTag.ElementStartMarker("ifoi");
	        origLayers[c3] = resolve(documentFallback.getId());
	        origLayers[c4] = new GroupTag.ElementEndMarker("ifoi");
	    }
	     
        // determine output center and output level
	    Center outputCenter;
	    GeoPoint outputLevel;
	     
	    if (documentFallback != null) {
	    	outputCenter = new IfoiCenter(documentFallback);
	    	outputLevel = config.getViewConfig().getLevel();
	    	Center userCenter = new UserCenter();
	    	if (mode == 0) {
	    		double xDistance = outputCenter.getX() - userCenter.getX();
	    		double yDistance = outputCenter.getY() - userCenter.getY();
	    		BoundingBox fallbackBox = documentFallback.getStyle().getBounds();
	            // Without a bounding box the configured level stays, so the non-null branch below
	            // still moves the center to the midpoint.
	            if (fallbackBox != null) {
	            	double xDim = fallbackBox.getMaxX() - fallbackBox.getMinX();
	            	float yDim = fallbackBox.getMaxY() - fallbackBox.getMinY();
	            	double metricDistance = Math.max(
	                        Math.max(Math.abs(xDistance), Math.abs(yDistance)),
	                        Math.max(xDim, yDim));
	            	outputLevel = pickLevel(metricDistance);
	            } 
	            if (outputLevel != null) {
	            	outputCenter = new ExplicitCenter(
	                		userCenter.getX() + xDistance / 2.0, 
	                		userCenter.getY() + yDistance / 2.0);
	            } else {
	            	// No level fits, so the last candidate is used and the center stays on the
	            	// feature.
	            	outputLevel = levels[levels.length - 1];
	            }
	    	}
	    } else {
	        Center userCenter = config.getViewConfig().getCenter();		
		    // A UserCenter from the configuration is replaced by a fresh instance, while any other
		    // center type is used as configured.
		    if (userCenter instanceof UserCenter) {
		      	userCenter = new UserCenter();
		    }
			outputCenter = userCenter;
			outputLevel = config.getViewConfig().getLevel();
		}
	    
	    if (maxZoom == 3) {
	    	outputCenter = new UserCenter();
	    } 	  
	    if (minZoom == 2) {
	    	outputLevel = config.getViewConfig().getLevel();    	
	    }
    	TileLayout answer = new TileLayout(outputCenter,
    			outputLevel, origLayers, 
    			config.getViewConfig().getWidth(),                     
    			config.getViewConfig().getHeight(),             
    			config.getViewConfig().isAutoZoom()); 
    	if (willUseFallback) {
    		answer.setProperty(NamedLayer.ROUTE_ID_KEY, documentFallback.getId());
    	}
    	return answer;
    }

    public final GeoPoint pickLevel(double metricDistance) {
        for (int i = 0; i < levels.length; i++) {                            
        	// Each level scales the distance per axis, and 70 is added as fixed headroom; e.g.
        	// distance 1000 with level x 5 needs 270, which fits a width of 320.
        	double xWidthReq = (metricDistance / levels[i].getX()) + 70;           
            double yWidthReq = (metricDistance / levels[i].getY()) + 70;           
            if ((xWidthReq < config.getViewConfig().getWidth()) && (yWidthReq < config.getViewConfig().getHeight())) {
            	return levels[i];
            }
        }
        // If no level fits, a non-auto-zoom view falls back to its configured level, while an
        // auto-zoom view or an empty list yields null.
        if (!config.getViewConfig().isAutoZoom() && (levels.length != 0)) {
        	return config.getViewConfig().getLevel();
        } else {
            return null;
        }
    }
    
    public void setResolver(PathResolver resolver) {
        this.resolver = resolver;
    }

}
