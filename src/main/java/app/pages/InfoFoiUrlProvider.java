/*
 * Builds getInfoFoi URLs for an id and creates a POI finder session whose POI list is node 2 of
 * its current route; getBaseUrl returns the same prefix that buildUrl starts with.
 */
package app.pages;

import app.container.AppContext;
import app.infourl.AbstractInfoUrlProvider;
import app.poi.PoiController;
import app.poi.PoiFinderSession;
import app.portal.ApplicationPaths;
import app.portal.PortalContext;
import app.broker.Broker;
import tree.Node;

import java.util.Locale;
import java.util.Map;

public class InfoFoiUrlProvider extends AbstractInfoUrlProvider {
   @Override
   public PoiController createContext(PortalContext portal, AppContext context, ApplicationPaths paths, Broker broker, Locale locale, Map params) {
      return new PoiFinderSession(portal, context, paths, broker, locale, params) {
         @Override
         public Node getPoiList() {
            return this.currentRoute.getNode(2);
         }
      };
   }

   @Override
   public String buildUrl(String id) {
      // The current millisecond count makes each URL differ, so id 42 gives getInfoFoi?id=42&TS=
      // followed by that count.
      long timestamp = System.currentTimeMillis();
      return "getInfoFoi?id=" + id + "&TS=" + timestamp;
   }

   @Override
   public String getBaseUrl() {
      return "getInfoFoi?id=";
   }

   @Override
   public int getMaxRetries() {
      return 3;
   }
}
