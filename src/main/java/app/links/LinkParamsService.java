package app.links;

import java.util.Map;

/**
 * Completes the parameters of a page's request before the page is built.
 */
public interface LinkParamsService {
    void populate(String id, Map params);
}
