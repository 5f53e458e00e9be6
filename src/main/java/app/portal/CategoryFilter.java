/*
 * Reads comma-separated lists of category ids to avoid from the context properties and turns them
 * into lookups. The constructor builds two matchers over the top-level categories of the
 * configuration document, which must already be loaded, and four plain id arrays used by the allow
 * checks.
 */
package app.portal;

import app.filter.IndexFilter;
import app.layout.Element;
import app.layout.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** Predefines a categories filter from the configuration parameters. */
public class CategoryFilter {

    /**
     * Show-on-map and show-on-AR matchers; the same property lists are parsed again into
     * showOnMapIds and showOnARIds.
     */
    public IndexFilter.IndexMatcher catIdsShowOnMap;
    public IndexFilter.IndexMatcher catIdsShowOnAR;

    /**
     * Each array is null when its property is unset or empty, which allows every id.
     */
    public int[] clickOnMapIds;
    public int[] clickOnARIds;
    public int[] showOnMapIds;
    public int[] showOnARIds;
    
    public CategoryFilter(PortalContext session) {

        catIdsShowOnMap = buildFilter(session, "catIdsToAvoidShowOnMap", null);
        catIdsShowOnAR = buildFilter(session, "catIdsToAvoidShowOnAR", null);

        clickOnMapIds = parseIdList("catIdsToAvoidClickOnMap", session);
        clickOnARIds = parseIdList("catIdsToAvoidClickOnAR", session);
        showOnMapIds = parseIdList("catIdsToAvoidShowOnMap", session);
        showOnARIds = parseIdList("catIdsToAvoidShowOnAR", session);
    }

    /**
     * Example: "3,7" gives {3, 7}; empty pieces as in "3,,7" are skipped by StringTokenizer, while
     * " 7" with a space throws NumberFormatException.
     */
    public static int[] parseIdList(String key, PortalContext session) {
        // extract ids to avoid from the runtime configuration files
        String ids = session.getProperty(key);
        if (ids != null && ids.length() != 0) {

            StringTokenizer extractor = new StringTokenizer(ids, ",");
            int[] container = new int[extractor.countTokens()];

            int idx = 0;
            while (extractor.hasMoreTokens()) {
                container[idx++] = Integer.parseInt(extractor.nextToken());
            }
            return container;
        }
        return null;
    }

    public static boolean isAllowed(int candidate, int[] ids) {
        // Linear scan; duplicate ids in the list change nothing.
        if (ids != null && ids.length != 0) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == candidate) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Returns a filter which selects categories based on given session parameters. */
    public final IndexFilter.IndexMatcher buildFilter(PortalContext session, String ids, String flag) {

        Element configDocument = session.getConfigDocument();

        // Only direct children of the document root are considered.
        Layout[] categories = configDocument.getChildren(configDocument.getId());
        List included = new ArrayList();

        // extract ids to avoid from the runtime configuration files
        String idsToAvoid = session.getProperty(ids + (flag == null ? "" : ("." + flag)));

        // Ids are kept as strings and compared with Integer.toString of each category id, so "07"
        // never matches category 7.
        Map data = new HashMap();
        if (idsToAvoid != null && idsToAvoid.length() != 0) {
            StringTokenizer extractor = new StringTokenizer(idsToAvoid, ",");
            while (extractor.hasMoreTokens()) {
                String id = extractor.nextToken();
                if (!id.equals(",")) {
                    data.put(id, id);
                }
            }
        }

        for (int idx = 0; idx < categories.length; idx++) {

            if (!data.containsKey(Integer.toString(categories[idx].getId()))) {

                // if does not pass the test, then don't put it inside the
                // filter collections
                int[] flags = categories[idx].getFlags();
                // A category is kept when its flags are null or non-empty; an empty flags array
                // drops it.
                if (flags == null || flags.length != 0) {
                    included.add(categories[idx]);
                }
            }
        }

        // build and set up the filter
        int[] ranges = new int[included.size()];
        for (int i = 0; i < included.size(); i++) {
            ranges[i] = ((Layout) included.get(i)).getId();
        }

        // Example: children 1, 2 and 3 with the property "2" give a matcher over {1, 3}; if every
        // category is dropped, a DefaultMatcher is returned instead.
        if (ranges.length != 0) {
            return new IndexFilter.ArrayRangeMatcher(ranges);
        }

        return new IndexFilter.DefaultMatcher();
    }

    public IndexFilter.IndexMatcher getShowOnMapFilter() {
        return catIdsShowOnMap;
    }

    public boolean isClickOnARAllowed(int catId) {
        return isAllowed(catId, clickOnARIds);
    }

    public boolean isClickOnMapAllowed(int catId) {
        return isAllowed(catId, clickOnMapIds);
    }

    public boolean isShowOnARAllowed(int catId) {
        return isAllowed(catId, showOnARIds);
    }

    public boolean isShowOnMapAllowed(int catId) {
        return isAllowed(catId, showOnMapIds);
    }
}
