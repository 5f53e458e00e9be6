/*
 * Renders bucketed nodes and single leaves as SVG use elements that reference an image definition
 * keyed by weight. renderEntry walks a NodeBucket. Visible nodes in the viewport whose box is a
 * single point are drawn as symbols. Other enabled nodes are looked up through the broker and
 * handed to the row renderer the factory picks, and the rest are drawn as symbols at their box's
 * minimum corner. renderLeaf draws one node and offers hooks for a header, image definitions and
 * link wrapping. attach must run before enabled nodes can be delegated.
 */
package quasatec;

import app.broker.Broker;
import app.broker.BrokerException;
import app.model.NodeBucket;
import app.portal.PortalContext;
import app.render.Renderer;
import app.render.RendererFactory;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Settings2;

import geometry.BoundingBox;

import view.Viewport;

import layer.Layer;
import layer.NamedLayer;

import link.LinkFactory;

import resource.ResourceIndex;
import resource.ResourceIndex.ImageSpec;

import tree.Style;
import tree.Tree;

import java.util.Map;

public class SymbolRenderer
extends AbstractTooltipRenderer
implements Renderer
{
  public LinkFactory linkFactory;
  /**
   * These stay null until attach; while either is null, renderEntry skips enabled nodes that are
   * not single points.
   */
  public Broker broker = null;
  public RendererFactory factory = null;
  public ResourceIndex resources;
  public ImageSpec defaultSpec;

  public SymbolRenderer(
      LinkFactory linkFactory,
      ResourceIndex resources,
      PortalContext portal,
      Settings2 settings)
  {
    super(portal, settings);
    this.linkFactory = linkFactory;
    this.resources = resources;
    defaultSpec = resources.getSpec("default");
  }

  @Override
  public void renderEntry(
         int leafWeight,
         NodeBucket nodeBucket,
         StringBuffer out,
         Viewport viewport,
         ObjectList params)
   {
      final int count = nodeBucket.size();
      // An empty bucket writes nothing, not even the image definition.
      if (count == 0) {
        return;
      }

      final ImageSpec style = findStyle(
            leafWeight, viewport, null, params);
      // The definition is written once per call with id leafWeight, and every symbol drawn below
      // references it.
      if (viewport.isEmbedded()) {
        out.append("<defs><image id='").append(leafWeight).
              append("' width='").append(style.getWidth()).
              append("' height='").append(style.getHeight()).
              append("' xlink:href='").append(
                    style.resolve(false).replace('/', '\\')).
              append("'/></defs>");
      }

      // Adjust instruction to avoid tooltip on the map
      final Map ark = params == null
            ? null
            : params.findInstance(Map.class);
      final String layerType = ark == null
            ? null
            : (String)ark.get(Layer.OPTIONS_KEY);

      // Computed once from leafWeight, so every node of the bucket is either wrapped or not.
      final boolean wrap = linkFactory != null &&
            isTooltipAvoided(leafWeight,
            (layerType == null ? Layer.DEFAULT_KEY : layerType));
      for (int i=0; i<count; i++) {
        final Style node = nodeBucket.nodeAt(i);
        if (!node.isVisible()) {
          continue;
        }
        final BoundingBox r = node.getFont();
        if (!viewport.intersects(r)) {
          continue;
        }
        // A two-dimensional box collapsed to a single point is drawn as a symbol
        boolean isImage = false;
        // A box of dimension 2 with equal minimum and maximum on both axes is a single point; a
        // null box never counts as one.
        if (r != null && r.getDimension() == 2 &&
                   r.getMinX() == r.getMaxX() &&
                   r.getMinY() == r.getMaxY())
        {
          isImage = true;
        }
        // Other enabled nodes are drawn by the row renderer of their tree
        if (!isImage && node.isEnabled())
        {
          // A broker lookup failure is printed, the node is skipped and the loop goes on.
          if (broker != null && factory != null) {
            try {
              final Tree tree = broker.lookup(node.getId());
              factory.rowRendererFor(tree).renderRow(tree, leafWeight, out, viewport, params);
            }
            catch (BrokerException e) {
              e.printStackTrace();
            }
          }
          continue;
        }

        // Disabled nodes reach here too and are placed at their box's minimum corner, centred
        // unless the viewport is absolute.
        final double[] screen = viewport.toScreen(
              node.getFont().getMinX(), node.getFont().getMinY());
        final StringBuffer buf = new StringBuffer(64);
        buf.append("<use x='").append(Math.round(viewport.isAbsolute() ?
            screen[0] :
            screen[0] - style.getWidth() * 0.5)).
          append("' y='").append(viewport.isAbsolute() ?
            Math.round(screen[1]) :
            Math.round(screen[1] - style.getHeight() * 0.5)).
          append("' xlink:href='#").append(leafWeight).
          append("'/>");

        // Each node is wrapped with its own id and link index 0.
        out.append(wrap ?
           linkFactory.wrap(node.getId(), 0, buf.toString()) :
           buf.toString());
      }
  }

   public void attach(Broker broker, RendererFactory factory)
   {
      this.broker = broker;
      this.factory = factory;
   }

   /**
    * Hook that receives the finished markup and the image's top-left position; it returns the
    * markup unchanged here.
    */
   public String wrapLink(String svg, String id, long x, long y)
   {
      return svg;
   }

   /**
    * Override hook for markup placed before the symbol and its link; by default it adds nothing.
    */
   public void appendHeader(StringBuffer buf)
   {
   }

   private static final double HALF = 0.5;

   @Override
   public void renderLeaf(
      Style node, StringBuffer out, Viewport viewport, ObjectList params)
   {
      // Invisible nodes and nodes whose minimum corner lies outside the viewport write nothing,
      // not even the header.
      if (!node.isVisible()) {
        return;
      }

      final double x = node.getFont().getMinX();
      final double y = node.getFont().getMinY();
      if (!viewport.contains(x, y)) {
        return;
      }
      final double[] screen = viewport.toScreen(x, y);
      final int weight = node.getWeight();
      final ImageSpec style =
        findStyle(weight, viewport, node, params);

      // Adjust instruction to avoid tooltip on the map - when possible
      final Map ark = params == null
            ? null
            : params.findInstance(Map.class);


      String lay = null;
      if (ark != null) {
         lay = (String)ark.get(Layer.OPTIONS_KEY);
      }

      final boolean wrap = linkFactory != null &&
            isTooltipAvoided(weight,
            (lay == null ? Layer.DEFAULT_KEY : lay));
      // The route id and skipId come from the first Map in params; a matching route id calls
      // addImageDefs before any other output for the node.
      String skipId = null;
      if (ark != null) {
         if (ark != null) {
            final String rid = (String)ark.get(NamedLayer.ROUTE_ID_KEY);
            if (rid != null && rid.equals(node.getId())) {
               addImageDefs(style, screen, out);
            }
         }

         skipId = (String)ark.get(NamedLayer.SKIP_KEY);
      }

      final StringBuffer buf = new StringBuffer();
      if (viewport.isEmbedded()) {
        buf.append("<defs><image id='").append(node.getWeight()).
              append("' width='").append(style.getWidth()).
              append("' height='").append(style.getHeight()).
              append("' xlink:href='").append("file://").append(
                 style.resolve(false).replace('/', '\\')).
              append("' cam:nz='1'/></defs>");
      }

      buf.append("<use x='").append(Math.round(viewport.isAbsolute() ?
            screen[0] :
            screen[0] - style.getWidth() * HALF)).
          append("' y='").append(Math.round(viewport.isAbsolute() ?
            screen[1] :
            screen[1] - style.getHeight() * HALF)).
        append("' xlink:href='").append("#").append(node.getWeight());
      // cam:poptt='1' is added only when the element is wrapped and the node id equals skipId,
      // ignoring case.
      if (skipId != null && wrap &&
            skipId.compareToIgnoreCase(node.getId())==0)
      {
          buf.append("' cam:poptt='").append("1");
      }
      buf.append("'/>");

      // Wrap (or not) the <use> tag as svg link
      final String svg = wrap ? linkFactory.wrap(
         node.getId(), 0, buf.toString()) :
            buf.toString();

      // Same position as the use element: a 20 by 10 image at screen (100, 50) gives 90 and 45 in
      // a non-absolute viewport.
      final long x2 = Math.round(viewport.isAbsolute() ?
         screen[0] : screen[0] - style.getWidth() * HALF);
      final long y2 = viewport.isAbsolute() ?
         Math.round(screen[1]) :
         Math.round(screen[1] - style.getHeight() * HALF);
      // The header goes before the link, so that markup it opens encloses the link and wrapLink
      // can close it.
      appendHeader(out);
      out.append(wrapLink(svg, node.getId(), x2, y2));
   }

   public void addImageDefs(ImageSpec style, double[] screen, StringBuffer out)
   {
   }

   public ImageSpec findStyle(int weight,
                Viewport viewport,
                Style node,
                ObjectList params)
   {
      // Weight 5 looks up "cat.5", and a missing entry returns defaultSpec.
      final ImageSpec style = resources.getSpec(
            "cat." + weight);
      return style == null ? defaultSpec : style;
   }
}
