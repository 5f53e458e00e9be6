/*
 * Chooses a renderer for each row, entry or leaf from one point, polyline, polygon and symbol
 * renderer. Each constructor attaches the symbol renderer, when there is one, to a broker and this
 * selector, so it can hand enabled nodes back to rowRendererFor.
 */
package quasatec;

import tree.Style;
import tree.Tree;

import util.BrokerMap;

import app.broker.Broker;
import app.portal.PortalContext;
import app.render.Renderer;
import app.render.RendererFactory;
import app.render.RowRenderer;
import app.slideshow.model.Settings2;

import link.LinkFactory;

import resource.ResourceIndex;

public class RendererSelector
implements RendererFactory
{
  public RowRenderer pointRenderer;
  public RowRenderer polylineRenderer;
  public RowRenderer polygonRenderer;
  public SymbolRenderer symbolRenderer;
  /**
   * When set, an entry for the row level overrides the polyline renderer for line types.
   */
  public BrokerMap brokerMap;

  public RendererSelector(
    Broker broker,
    RowRenderer pointRenderer,
    RowRenderer polylineRenderer,
    RowRenderer polygonRenderer,
    SymbolRenderer symbolRenderer)
  {
    this.pointRenderer = pointRenderer;
    this.polylineRenderer = polylineRenderer;
    this.polygonRenderer = polygonRenderer;
    this.symbolRenderer = symbolRenderer;
    if (symbolRenderer != null) {
      symbolRenderer.attach(broker, this);
    }
  }

  public RendererSelector(
    ResourceIndex index,
    String confDir,
    Broker broker,
    LinkFactory linkFactory,
    PortalContext portal,
    Settings2 settings
   )
  {
    pointRenderer = new PointRenderer(linkFactory, index, portal, settings);
    polylineRenderer = new PolylineRenderer(confDir, linkFactory, portal, settings);
    polygonRenderer = new PolygonRenderer(confDir, linkFactory, portal, settings);
    symbolRenderer = new SymbolRenderer(linkFactory, index, portal, settings);
    symbolRenderer.attach(broker, this);
  }

  @Override
  public RowRenderer rowRendererFor(Tree row)
  {
    // Non-root rows and types other than 0, 1, 3, 6, 7 and 8 get null; SymbolRenderer.renderEntry
    // calls renderRow on the result directly, so trees it looks up must be root rows of these
    // types.
    if (!row.isRoot()) {
      return null;
    }
    switch (row.getProperties().getType()) {

      case 0 :
        // FALL THROUGH
      case 6 :
        return pointRenderer;

      case 1 :
        // FALL THROUGH
      case 7 :
        if (brokerMap != null && brokerMap.contains(row.getLevel())) {
           return (RowRenderer)brokerMap.get(row.getLevel());
        }
        return polylineRenderer;

      case 3 :
        // FALL THROUGH
      case 8 :
        return polygonRenderer;
    }
    return null;
  }

  @Override
  public Renderer entryRendererFor(int key)
  {
      // The key is ignored, and entries and leaves share one symbol renderer.
      return symbolRenderer;
  }

  @Override
  public Renderer leafRendererFor(Style key)
  {
    return symbolRenderer;
  }

  /**
   * The renderer receives this selector as its factory before it becomes the current symbol
   * renderer.
   */
  public void attach(SymbolRenderer renderer, Broker broker)
  {
    renderer.attach(broker, this);
    this.symbolRenderer = renderer;
  }

}
