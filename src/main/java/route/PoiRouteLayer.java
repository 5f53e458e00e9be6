/*
 * Builds a renderer selector for route maps from four renderers: a point renderer, a RouteRenderer
 * for lines, a polygon renderer and a SmallPoiLayer for symbols. The point renderer is an
 * anonymous subclass whose hover definitions draw a black ring around the point image.
 * SmallPoiLayer draws the same ring and takes ids from the same DEF_SEQ counter, so ids made by
 * either one in the same millisecond differ from each other.
 */
package route;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import app.broker.Broker;

import app.portal.PortalContext;

import app.slideshow.model.Settings2;

import link.LinkFactory;

import resource.ResourceIndex;

import resource.ResourceIndex.ImageSpec;

import quasatec.PointRenderer;

import quasatec.PolygonRenderer;

import quasatec.RendererSelector;

public class PoiRouteLayer extends RendererSelector {

    /** Numbers the def ids made in one millisecond, here and in SmallPoiLayer, which share an SVG. */
    static final AtomicLong DEF_SEQ = new AtomicLong();

    public PoiRouteLayer(ResourceIndex ridx,
                         String layerName,
                         Broker broker,
                         LinkFactory linkFactory,
                         LinkFactory routeLinkFactory,
                         PortalContext portal,
                         Settings2 settings) {
        super(broker,
              new PointRenderer(linkFactory, ridx, portal,settings) {
                  @Override
                  public void addHoverDefs(ImageSpec      spec,
                                              double[]       osgb,
                                              StringBuffer   buf) {
                      // The id is the current time in milliseconds followed by the next counter
                      // value; for example, time 1000 and counter 7 give 10007.
                      String defId = Long.toString(new Date().getTime()) + DEF_SEQ.incrementAndGet();
                      buf.append("<defs>");
                      buf.append("<circle id='");
                      buf.append(defId);
                      buf.append("' r='");
                      // The ring radius is the larger image dimension, so a 16 by 24 image gets
                      // r=24.
                      buf.append(Math.max(spec.getHeight(), spec.getWidth()));
                      buf.append("' style='fill:none;stroke:black;stroke-width:3' cam:visible='1' cam:nz='1'/>");
                      buf.append("</defs>");

                      // The use element places the defined ring at the given coordinates, rounded
                      // to whole units.
                      buf.append("<use x='");
                      buf.append(Math.round(osgb[0]));
                      buf.append("' y='");
                      buf.append(Math.round(osgb[1]));
                      buf.append("' xlink:href='#");
                      buf.append(defId);
                      buf.append("'/>");
                  }
              },
              new RouteRenderer(layerName, routeLinkFactory,portal,settings),
              new PolygonRenderer(layerName, linkFactory, portal,settings),
              new SmallPoiLayer(linkFactory, ridx, portal,settings));
    }
}
