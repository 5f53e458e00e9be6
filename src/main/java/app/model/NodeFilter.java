package app.model;

import tree.Style;

/**
 * Filter for node objects.
 */
public interface NodeFilter {

    /**
     * Accepts the given {@link Style} according to the filter.
     * @param node The node object.
     */
    public boolean accepts(Style node);

}
