package app.navigation;

import app.layout.Layout;
import app.layout.Mapping;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.web.BaseUrlParams;
import app.web.UrlBuilder;
import request.Request;
import tree.Element;
import tree.Tree;

/**
 * Loads a page whose name is the text of the element mapped to the first key of the
 * layout. When there is no such text, uses the name "getHomePage".
 *
 * Returns an empty result, or null when the layout has no keys.
 */
public abstract class PageRouter extends UrlBuilder {

    public PageRouter() {
    }

    @Override
    public Response create(Request request, Resolver.Context2 lctx) {
        Tree tree = (Tree) request;
        ObjectList objects = (ObjectList) lctx;
        Layout layout = objects.findInstance(Layout.class);
        int[] keys = layout.getKeys();
        // A non-null key array must hold at least one entry, because keys[0] is read below.
        if (keys == null) return null;

        String pageName = null;
        Mapping mapping = layout.findMapping(keys[0], 1);

        if (mapping != null) {
            Element mappedElement = tree.getElement(mapping.getId());
            // Only non-empty text becomes the page name, so an element with null or empty text
            // still falls back to "getHomePage".
            if (mappedElement != null && mappedElement.getText()!=null && mappedElement.getText().length()!=0)
                pageName = mappedElement.getText();
        }

        String url = buildUrl(tree, objects, (pageName == null || pageName.length() == 0) ? "getHomePage" : pageName);
        loadUrl(url);
        // The navigation is done by loadUrl as a side effect; the returned item is always an empty
        // NamedItem.
        return createEmptyResult(null, null, request, lctx);
    }

    public abstract void loadUrl(String url);

    /**
     * All arguments except the request are ignored.
     */
    public Response createEmptyResult(String breakublePara, BaseUrlParams.Param param, Request tree, Resolver.Context2 lctx) {
        return new NamedItem("", tree);
    }

}
