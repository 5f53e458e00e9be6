package app.push2;

import java.util.List;
import java.util.Map;

import app.broker.BrokerApi;
import app.layout.Element;
import app.portal.PortalContext;
import filter2.Filter;

/**
 * Exposes the layer map and suspend, resume and refresh controls to the portal as a listener task.
 */
public interface PushLayerSource extends PortalContext.ListenerTask {

  /**
   * A delegate which allows layer filtering.
   *
   */
  public interface LayerNameFilter {
    boolean accepts(String layerName);
  }

  public interface LayerNameListener {

    public void onLayerName(String id);
  }

  /**
   * The Filter passed to create may be null, meaning no id filtering.
   */
  public interface QueryFactory {

    /**
     * Create the query.
     */
    BrokerApi create(String indexFileName, Element xml, Filter filter);
  }

  public Map getLayerMap();

  public void resume();

  public void refresh(List ids);

  public void suspend();

}
