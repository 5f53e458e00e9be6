/*
 * Sets up point-of-interest search in two steps. onContextEvent parses "POIsTopCatIds" into the
 * static PoiSearch.excludedCategoryIds, which every CategoryFilter reads, and registers this
 * module as a startable. initialize reads the request radius and the category ids to avoid, then
 * builds a PoiSearch from the config document and the broker factory from createProvider. It
 * publishes that search under "POI_ISP", adds its broker to the router and puts an initial query
 * first in the results vector. Subclasses must override createProvider and may override the
 * decorateFilter and configureSearch hooks.
 */
package app.poi2;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import app.broker.BrokerFactory;
import app.broker.BrokerRouter;
import app.container.AppContext;
import app.container.ContextEvent;
import app.container.ContextListener;
import app.layout.Element;
import logging.Logger;
import app.portal.ApplicationPaths;
import app.portal.ContextKeys;
import app.portal.PortalContext;
import app.portal2.PortalFactory;

/**
 * Module responsible for managing POIs (points of interest).
 *
 * <p>{@link #createProvider(PortalContext)} must be overridden by the specific application.</p>
 */
public class PoiModule implements ContextListener, PortalContext.Initializable {

	@Override
    public void initialize(PortalContext pm) throws PortalContext.ContextException {

        long l = System.currentTimeMillis();

        try {
            AppContext appContext = (AppContext) pm.getAttribute(ContextKeys.KEY_CONTEXT);
            Locale locale = (Locale) appContext.getAttribute(ContextKeys.KEY_TYPE);
            ApplicationPaths paths = (ApplicationPaths)pm.getAttribute(ContextKeys.KEY_PATHS);
            BrokerRouter brokerRouter = (BrokerRouter) appContext.getAttribute(ContextKeys.KEY_COLOR);

            // A missing or non-numeric "POIRequestRadius" throws an unchecked exception, which the
            // PortalException catch below does not intercept.
            final float radius = Float.valueOf(pm.getProperty("POIRequestRadius")).floatValue();
            BrokerFactory groupFactory = this.createProvider(pm);

            // Stays null when the property is absent or empty, and is then passed as null to
            // createQuery.
            int[] tabCatIdxToAvoidInPois = null;
            String catIdsToAvoidInAroundMeTmp = pm.getProperty("catIdsToAvoidInAroundMe");
            if (catIdsToAvoidInAroundMeTmp != null && catIdsToAvoidInAroundMeTmp.length() > 0) {
                StringTokenizer stringTokenizer = new StringTokenizer(catIdsToAvoidInAroundMeTmp, ",");
                // countTokens sizes the array: "4,7" gives [4, 7], and because StringTokenizer
                // skips empty tokens, "4,,7" gives the same. A token with spaces such as " 7"
                // makes Integer.valueOf throw.
                tabCatIdxToAvoidInPois = new int[stringTokenizer.countTokens()];
                for (int i = 0; stringTokenizer.hasMoreTokens(); i++) {
                    tabCatIdxToAvoidInPois[i] = Integer.valueOf(stringTokenizer.nextToken()).intValue();
                }
            }

            Element elmTmp = pm.getConfigDocument();
            // Identity by default; a subclass can return a different element before it reaches
            // PoiSearch.
            elmTmp = this.decorateFilter(elmTmp);

            // 20 and 5 fill the constructor's maxRequestedIdNb and maxRequestedIdPerPage.
            PoiSearch search = new PoiSearch(paths, elmTmp, locale, groupFactory,
                    pm.getSequencer(), 20, 5);
            appContext.setAttribute("POI_ISP", search);

            // Add the POI provider to the Broker Router
            brokerRouter.addBroker(search.getProvider());

            // Runs after the broker is on the router and before the initial query is inserted.
            this.configureSearch(pm, appContext, radius, search);

            Vector resultSubElms = (Vector) pm.getAttribute(ContextKeys.KEY_RESULTS);
            // Index 0 places this query ahead of any results already in the vector.
            if (resultSubElms != null)
                resultSubElms.insertElementAt(search.createQuery(radius, -1, tabCatIdxToAvoidInPois), 0);

        } catch (PortalFactory.PortalException t) {
            // Only PortalFactory.PortalException is wrapped into ContextException.
            throw new PortalContext.ContextException(t);
        }
        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("POI lastInit in : " + (System.currentTimeMillis() - l) + " ms", 2);
        }
    }

    /**
     * Hook to configure more settings on the search.
     */
    public void configureSearch(PortalContext pm, AppContext appContext, float radius, PoiSearch search) {
    }

    public Element decorateFilter(Element elementTmp) {
        return elementTmp;
    }

    @Override
    public void onContextEvent(ContextEvent contextEvent) {
        long l = System.currentTimeMillis();
        PortalContext pm = (PortalContext) contextEvent.getContext().getAttribute(ContextKeys.KEY_DEFAULT);
        String categoriesIdx = pm.getProperty("POIsTopCatIds");
        if (null != categoriesIdx && categoriesIdx.length() > 0) {
            StringTokenizer stringTokenizer = new StringTokenizer(categoriesIdx, ",");
            // Replaces the static array that is shared by all searches; when the property is
            // absent, any earlier value is kept.
            PoiSearch.excludedCategoryIds = new int[stringTokenizer.countTokens()];
            for (int i = 0; stringTokenizer.hasMoreTokens(); i++) {
                PoiSearch.excludedCategoryIds[i] = Integer.valueOf(stringTokenizer.nextToken()).intValue();
            }

        }
        pm.addStartable(this);

        if (Logger.getInstance().isEnabled()) {
            Logger.getInstance().log("POI init in : " + (System.currentTimeMillis() - l) + " ms", 2);
        }
    }

    /**
     * The base version always throws, so initialize fails unless a subclass overrides it, and the
     * NullPointerException escapes without being wrapped.
     */
    public BrokerFactory createProvider(PortalContext portalContext) throws PortalFactory.PortalException {
        // Must be overridden by subclasses
        throw new NullPointerException();
    }
}
