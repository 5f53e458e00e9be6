/*
 * Symbol renderer for route maps. It draws every point with one small POI image, except the point
 * whose id matches the route id in the options map, which gets the parent's normal style. Its
 * image definitions add the same black ring as PoiRouteLayer's point renderer, taking ids from the
 * shared DEF_SEQ counter.
 */
package route;

import java.util.Date;

import java.util.Map;

import app.portal.PortalContext;

import app.slideshow.model.ObjectList;

import app.slideshow.model.Settings2;

import view.Viewport;

import layer.NamedLayer;

import link.LinkFactory;

import resource.ResourceIndex;

import resource.ResourceIndex.ImageSpec;

import quasatec.SymbolRenderer;

import tree.Style;

public class SmallPoiLayer extends SymbolRenderer {

    public ImageSpec smallPoi=null;

    public  SmallPoiLayer(LinkFactory linkFactory,
                   ResourceIndex    ridx,
                   PortalContext     portal,
                   Settings2 settings) {
        super(linkFactory, ridx, portal,settings);
        // The small image spec is loaded once at construction under a fixed resource key and
        // serves as the default style.
        smallPoi = ridx.getSpec("itineraire.small.poi");
    }

    /**
     * Add definitions to the SVG container
     */
    @Override
    public void addImageDefs(ImageSpec spec, double osgb[], StringBuffer b) {
        /** Add <defs> to the SVG container for the given image element */
        String      defId = Long.toString(new Date().getTime()) + PoiRouteLayer.DEF_SEQ.incrementAndGet();

        // The ring radius is the larger of the image height and width, and a use element places
        // the ring at the rounded coordinates.
        b.append("<defs>");
        b.append("<circle id='");
        b.append(defId);
        b.append("' r='");
        b.append(Math.max(spec.getHeight(), spec.getWidth()));
        b.append("' style='fill:none;stroke:black;stroke-width:3' cam:visible='1' cam:nz='1'/>");
        b.append("</defs>");

        b.append("<use x='");
        b.append(Math.round(osgb[0]));
        b.append("' y='");
        b.append(Math.round(osgb[1]));
        b.append("' xlink:href='#");
        b.append(defId);
        b.append("'/>");
    }


    @Override
    public ImageSpec findStyle(int       mode,
                                  Viewport  view,
                                  Style   g,
                                  ObjectList objectList) {
        // A null style gets the small image straight away, before the options map is consulted.
        if (g == null) {
            return smallPoi;
        }

        // Without an object list, a map or a route id, routeId stays null and equalsIgnoreCase
        // returns false, so the small image is used.
        Map map = objectList==null ? null : objectList.findInstance(Map.class);
        String routeId = map==null ? null : (String)map.get(NamedLayer.ROUTE_ID_KEY);

        // Only the route's own point, matched ignoring case, is drawn with the parent's full
        // style.
        if(g.getId().equalsIgnoreCase(routeId)){
            return  super.findStyle(mode, view, g, objectList);
        }

        return smallPoi;

    }

}
