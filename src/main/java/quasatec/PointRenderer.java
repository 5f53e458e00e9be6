/*
 * Renders a point or multi-point row as SVG use elements that reference an image definition whose
 * id is the row weight. renderRow picks the image spec, writes the definition when the viewport is
 * embedded, checks whether the row is the requested route, and calls drawPoint once per point.
 * drawPoint skips points outside the viewport, centres the image unless the viewport is absolute,
 * and wraps the element in a link when the tooltip rule allows.
 */
package quasatec;

import tree.Style;
import tree.Tree;

import geometry.Geometry;
import geometry.MultiPoint;
import geometry.Point2;

import view.Viewport;

import app.portal.PortalContext;
import app.render.RowRenderer;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;

import layer.NamedLayer;

import link.LinkFactory;

import resource.ResourceIndex;
import resource.ResourceIndex.ImageSpec;

import java.util.Map;

public class PointRenderer
extends AbstractTooltipRenderer
implements RowRenderer
{
  public LinkFactory linkFactory;
  public ResourceIndex resources;
  /**
   * Read once in the constructor; used when no "cat.<weight>" spec exists.
   */
  public ImageSpec defaultSpec;

  public PointRenderer(
    LinkFactory linkFactory,
    ResourceIndex resources,
    PortalContext portal, Settings2 settings)
  {
    super(portal, settings);
    this.linkFactory = linkFactory;
    this.resources = resources;
    defaultSpec = this.resources.getSpec("default");
  }

  @Override
  public void renderRow(
      Tree row,
      int weight,
      StringBuffer out,
      Viewport viewport,
      ObjectList params)
  {
    final Geometry properties = row.getProperties();
    final ImageSpec style = findStyle(weight, viewport, null, params);
    // Forward slashes in the resolved path become backslashes, and the id matches the '#weight'
    // reference written by drawPoint.
    if (viewport.isEmbedded()) {
      out.append("<defs><image id='").append(weight).
        append("' width='").append(style.getWidth()).
        append("' height='").append(style.getHeight()).
        append("' xlink:href='").append(
            style.resolve(false).replace('/', '\\')).
        append("'/></defs>");
    }

    // The route id comes from the first Map in params and must be a String, or the cast throws;
    // when it equals the row id, addHoverDefs runs for each visible point.
    final Map ark = params == null
              ? null
              : params.findInstance(Map.class);
    final String routeId = ark == null
            ? null
            : (String)ark.get(NamedLayer.ROUTE_ID_KEY);
    final boolean imageRequest =
               routeId != null && routeId.equals(row.getId());

    // Any other geometry writes nothing beyond the embedded definition.
    if (properties instanceof Point2) {
      drawPoint(row, 0, weight, out, style, viewport, params,
              (Point2)properties, imageRequest);
    }
    else if (properties instanceof MultiPoint) {
      final MultiPoint multiPoint = (MultiPoint)properties;
      for (int i=0; i < multiPoint.size(); i++) {
        drawPoint(row, i, weight, out, style, viewport, params,
                multiPoint.getPoint(i), imageRequest);
      }
    }
  }

  /**
   * Hook called before the element of each visible point of the requested route; it does nothing
   * here.
   */
  public void addHoverDefs(ImageSpec style, double[] screen, StringBuffer out)
  {
  }

  public ImageSpec findStyle(
      int weight,
      Viewport viewport,
      Style node,
      ObjectList params)
  {
    // Weight 5 looks up "cat.5", and a missing entry falls back to defaultSpec.
    final ImageSpec style =
        resources.getSpec("cat." + weight);
    return style == null ? defaultSpec : style;
  }

  private static final double HALF = 0.5;

  public final void drawPoint(
      Tree row,
      int i,
      int weight,
      StringBuffer out,
      ImageSpec style,
      Viewport viewport,
      ObjectList params,
      Point2 point2,
      boolean imageRequest)
  {
    final double x = point2.getX();
    final double y = point2.getY();
    if (!viewport.contains(x, y)) {
      return;
    }

    final double[] screen = viewport.toScreen(x, y);
    if (imageRequest) {
       addHoverDefs(style, screen, out);
    }


      String layType = null;
      if (params != null) {
         final Map ark = params.findInstance(Map.class);
         if (ark != null) {
            layType = (String)ark.get(layer.Layer.OPTIONS_KEY);
         }
      }

      final boolean wrap = linkFactory != null &&
            isTooltipAvoided(weight,
            (layType == null ? layer.Layer.DEFAULT_KEY : layType));

    final StringBuffer buf = new StringBuffer(64);
    // A 20 by 10 image at screen (100, 50) gives x = 90 and y = 45 in a non-absolute viewport,
    // which centres it; an absolute viewport keeps 100 and 50.
    buf.append("<use x='").append(Math.round(viewport.isAbsolute() ?
          screen[0] :
          screen[0] - style.getWidth() * HALF)).
        append("' y='").append(Math.round(viewport.isAbsolute() ?
          screen[1] :
          screen[1] - style.getHeight() * HALF)).
      append("' xlink:href='").append("#").append(weight).
      append("'/>");
    out.append(wrap ?  linkFactory.wrap(featureId(row), i, buf.toString()) : buf.toString());
  }
}
