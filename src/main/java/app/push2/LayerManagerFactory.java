/*
 * Declares one factory method that builds a PushLayerSource from application paths, query
 * criteria, a query factory, an update interval and start delay, a position tracker, a proximity
 * value, a query string, an options map and a message handler.
 */
package app.push2;

import java.util.Map;

import app.layout.Element;
import app.portal.ApplicationPaths;
import app.portal2.MessageHandler;
import location.PositionTracker;

public interface LayerManagerFactory {

  public PushLayerSource create(ApplicationPaths config,
                                Element criteria,
                                PushLayerSource.QueryFactory providerFactory,
                                int updateInterval,
                                PositionTracker locationSource,
                                float geoProximity,
                                String query,
                                Map options,
                                int startDelay,
                                MessageHandler messageHandler
  );

}
