/*
 * Wraps a POI data broker in a search provider. The constructor filters the config element with
 * CategoryFilter and asks the given factory, or a new FileStoreFactory when it is null, for a
 * broker named "pois". That broker is keyed by the locale's uppercased language, for example "FR"
 * for French. createQuery builds a PageState over the same broker and filtered table.
 */
package app.poi2;

import app.broker.Broker;
import app.broker.BrokerFactory;
import app.broker.StringKey;
import app.data.PageState;
import app.error.SourceHolder;
import app.filter.IndexFilter;
import app.layout.Element;
import app.layout.FontRegistry;
import app.layout.IntMatcher;
import app.portal.ApplicationPaths;
import app.search.SearchProvider;
import app.sequencer.TaskSequencer;
import app.storage.FileStoreFactory;

import java.util.Locale;

public class PoiSearch {

	/**
	 * Static, so it is shared by every CategoryFilter; null lets every index through.
	 */
	public static int excludedCategoryIds[];
    public Element cache;
    public SourceHolder searcher;

    public PoiSearch(ApplicationPaths pathResolver, Element element, Locale locale, BrokerFactory factory, TaskSequencer resolver, int maxRequestedIdNb, int maxRequestedIdPerPage) {
        this.cache = FontRegistry.getInstance().filter(element, new CategoryFilter(element), PoiDefaults.defaultValue);
        // Locale.US keeps the uppercasing independent of the default locale's case rules.
        this.searcher = new SearchProvider(
                (factory == null ? new FileStoreFactory() : factory).createBroker(
                "pois",
                pathResolver.getInternalDir(),
                pathResolver.getNcDir(),
                this.cache,
                new StringKey(locale.getLanguage().toUpperCase(Locale.US))
                ),
                resolver,
                maxRequestedIdNb,
                maxRequestedIdPerPage
                );
    }

    public Broker getProvider() {
    	return this.searcher.getData();
    }

    public PageState createQuery(float radius, int firstId, int[] subCategories) {
    	return new PageState("poi.type", radius, firstId, getProvider(), this.cache.getTable(), new IndexFilter.ArrayIndexMatcher(subCategories));
    }

	public static class CategoryFilter implements IntMatcher {
        public Element elm;

        public CategoryFilter(Element elm) {
            this.elm = elm;
        }

        @Override
        public boolean matches(int index) {
        	if(excludedCategoryIds == null) {
        		return true;
        	} else {
        		// An index passes when any listed category contains it according to elm.contains;
        		// an empty array rejects every index.
        		for (int i = 0; i < excludedCategoryIds.length; i++) {
        			if (this.elm.contains(excludedCategoryIds[i], index)) {
        				return true;
        			}
        		}
        		return false;
        	}
        }
    }
}
