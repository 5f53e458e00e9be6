package app.poi;

import tree.Node;
import tree.Style;
import tree.Tree;

import java.util.HashMap;
import java.util.Map;

import app.broker.BrokerApi;
import app.broker.BrokerException;

import filter2.FilteredProvider;
import filter2.IntFilter;

import util.BrokerMap;

/**
 * This provider only lets through the given item and the items listed in its attributes.
 */
public class PoiFilterProvider
extends FilteredProvider {

	/**
	 * The same session backs both the provider and its filter.
	 */
	public PoiFilterProvider (Tree tag, BrokerApi session) {
		super(session, new PoiFilter(tag, session));
	}

	/**
	 * This implementation accepts the identifiers and weights of the given item
	 * and of the items found in its attribute lists.
	 */
	public static final class PoiFilter
	implements IntFilter {

		/**
		 * Both maps are used as sets, with empty-string values.
		 */
		public Map	seenIds = new HashMap();

		public BrokerMap	filter = new BrokerMap();

		/**
		 * Ids and weights are collected once, here. Later changes to the item are not seen.
		 */
		public PoiFilter (Tree tag, BrokerApi session) {
			// Add current item to allow propagation of its related data objects
			// not present in the point-of-interest list.
			this.seenIds.put(tag.getId(), "");
			// The item's level is stored as an accepted weight.
			this.filter.put(tag.getLevel(), "");
			// getVersion is used as the number of attribute lists.
			for (int i=0, n=tag.getVersion(); i<n; i++) {
				Node prop = tag.getAttributes(i);
				for (int j=0, m=prop.getChildCount(); j<m; j++) {
					String id = prop.getAttributeAt(j).getValue();
					try {
						Style item = session.fetch(id);
						this.seenIds.put(id, "");
						// Append the weight of the item so that it is accepted
						this.filter.put(item.getWeight(), "");
					} catch (BrokerException e) {
						// An id the session cannot fetch is skipped, and neither its id nor a
						// weight is recorded.
						continue;
					}
				}
			}
		}

		@Override
		public boolean containsId (String id) {
			return this.seenIds.containsKey(id);
		}

		@Override
		public boolean accept (int weight) {
			return this.filter.containsKey(weight);
		}
	}
}
