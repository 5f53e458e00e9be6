/*
 * Builds a complete HTML page for a list-type tree node and returns it as a NamedItem bound to the
 * incoming request. create casts the request to a Tree and the context to an ObjectList, then
 * pulls the portal session, Settings2, FontSizeSettings and a Map out of that ObjectList. It runs
 * a ListQuery through the inherited buildSimpleEntries and appends markup in document order: head
 * assets, title block, a one-column list of links, an optional back button, a four-item navigation
 * bar and a ready handler. Each call works on one local StringBuffer, so nothing is emitted until
 * the final NamedItem is built.
 */
package app.page;

import app.slideshow.model.Resolver;
import app.broker.Broker;
import com.briravio.font.FontSizeSettings;
import app.web.Localizer;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.portal.PortalContext;
import query.ListQuery;
import request.Request;
import resource.PathResolver;
import tree.Tree;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders the lexique page; apart from assembling markup it relies entirely on helpers and fields
 * inherited from PoiListRenderer.
 */
public class LexiquePage extends PoiListRenderer
{
    
    /**
     * Precondition: the request must be a Tree and the context an ObjectList, or the casts throw
     * ClassCastException. PortalContext and Settings2 are dereferenced without a null check, so
     * both must be registered in the ObjectList; FontSizeSettings alone is allowed to be missing.
     */
    @Override
    public Response create(Request paramRequest, Resolver.Context2 paramContext)
    {
        ObjectList localObjectList = (ObjectList)paramContext;
        Tree localTree = (Tree)paramRequest;
        PortalContext localPortalContext = localObjectList.findInstance(PortalContext.class);
        Broker localBroker = localPortalContext.getSession();
        String title = localTree.getName();
        String shortDescription = getShortDescription(localTree, localObjectList);
        // The query is keyed by the node id and its attribute 1 and runs against the portal
        // session; buildSimpleEntries turns its result into the PoiEntry list rendered below.
        ListQuery localListQuery = new ListQuery(localTree.getId(), localTree.getAttribute(1), localBroker);
        List<PoiEntry> localList = buildSimpleEntries(localListQuery, localObjectList);
        
        // Sets inherited instance fields before any markup is built: the renderer is marked loaded
        // and as having no current slide.
        this.flagLoaded = true;
        this.hasCurrentSlide = false;
        
        Settings2 localSettings2 = localObjectList.findInstance(Settings2.class);
        PathResolver localPathResolver = (PathResolver)localSettings2.getSource();
        FontSizeSettings localFontSizeSettings = localObjectList.findInstance(FontSizeSettings.class);
        // The raw Map taken from the context is used only to build the back-button link.
        Map localMap = localObjectList.findInstance(Map.class);
        String description = localTree.getDescription();
        
        String poiId = localTree.getId();
        // The initial scroll value depends on this node's id and the entries just built; it is
        // consumed only by getScrollScript in the head.
        float initialScroll = getScore(localTree.getId(), localList, localObjectList);
        
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("<!doctype html>\n");
        localStringBuffer.append("<html lang=\"fr\">\n");
        localStringBuffer.append("<head>\n");
        localStringBuffer.append("<meta charset=\"UTF-8\">\n");
        localStringBuffer.append(
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        localStringBuffer.append("<link type=\"text/css\" href=\"");
        // Stylesheet and script URLs come from the PathResolver held as the Settings2 source, so
        // every asset path in the head is resolved the same way.
        localStringBuffer.append(localPathResolver.resolve("/css/reset.min.css", true));
        localStringBuffer.append("\" rel=\"stylesheet\">\n");
        localStringBuffer.append("<link type=\"text/css\" href=\"");
        localStringBuffer.append(localPathResolver.resolve("/css/layout.min.css", true));
        localStringBuffer.append("\" rel=\"stylesheet\">\n");
        // This inline script runs before jQuery and briravio.min.js load. The ready handler at the
        // end of the body reads hasElementToScrollTo and posToScrollTo.
        localStringBuffer.append("<script>");
        localStringBuffer.append(getScrollScript(initialScroll));
        localStringBuffer.append("</script>\n");
        localStringBuffer.append("<script type=\"text/javascript\" src=\"");
        localStringBuffer.append(localPathResolver.resolve("/js/jquery.min.js", true));
        localStringBuffer.append("\"></script>\n");
        localStringBuffer.append("<script type=\"text/javascript\" src=\"");
        localStringBuffer.append(localPathResolver.resolve("/js/briravio.min.js", true));
        localStringBuffer.append("\"></script>\n");
        localStringBuffer.append("</head>\n");
        localStringBuffer.append("<body id=\"id_page_lexique\" class=\"");
        // When no FontSizeSettings is present the class falls back to fontSize_M, and the language
        // code is lowercased; for example, with no settings and code "FR" the class reads
        // "fontSize_M page_lexique body_fr body_with_bottom_button_wrapper".
        localStringBuffer.append(((localFontSizeSettings != null) ? localFontSizeSettings.getBodyClass() : "fontSize_M") +
                " page_lexique body_" +
                Localizer.getLanguageCode().toLowerCase() +
                " body_with_bottom_button_wrapper");
        localStringBuffer.append("\" ontouchstart=\"\">\n");
        localStringBuffer.append("<div class=\"body_background_wrapper\">\n");
        localStringBuffer.append("<div class=\"body_background\">\n");
        localStringBuffer.append("</div>\n");
        localStringBuffer.append("</div>\n");
        localStringBuffer.append("<div class=\"wrapper\">\n");
        localStringBuffer.append("<div class=\"main_content\">\n");
        localStringBuffer.append("<div class=\"page_title_wrapper\">\n");
        localStringBuffer.append("<div class=\"page_title\">");
        localStringBuffer.append(title);
        localStringBuffer.append("</div>\n");
        // The caption div is written only for a non-null caption with visible characters; a
        // caption of only spaces trims to length 0 and is skipped.
        if (shortDescription != null && shortDescription.trim().length() != 0)
        {
            localStringBuffer.append("<div class=\"page_caption\">");
            localStringBuffer.append(shortDescription);
            localStringBuffer.append("</div>");
        }
        localStringBuffer.append("</div>\n");
        localStringBuffer.append("<div class=\"description\">");
        // Unlike the title, the description div is always written; a null description yields an
        // empty div, so the layout keeps the block.
        localStringBuffer.append(description == null ? "" : description);
        localStringBuffer.append("</div>\n");
        localStringBuffer.append("<div class=\"liste colonnes-1\">\n");
        // A null or empty entry list leaves the list container empty rather than omitting it.
        if ((localList != null) && (localList.size() != 0))
        {
            Iterator localIterator = localList.listIterator();
            while (localIterator.hasNext())
            {
                // Entries are read through the Entry type; anything that fails the PoiEntry test,
                // including a null element, is skipped without output.
                Entry localEntry = (Entry)localIterator.next();
                if ((localEntry instanceof PoiEntry))
                {
                    localStringBuffer.append("<a id=\"");
                    // Each link gets an id built from the entry id, e.g. id 42 gives
                    // liste_item_42, and the entry's description is added as an extra CSS class
                    // next to liste_item.
                    localStringBuffer.append("liste_item_" + ((PoiEntry)localEntry).id);
                    localStringBuffer.append("\" class=\"");
                    localStringBuffer.append("liste_item " + localEntry.description);
                    localStringBuffer.append("\" href=\"");
                    localStringBuffer.append(((PoiEntry)localEntry).url);
                    localStringBuffer.append("\">\n");
                    localStringBuffer.append("<div class=\"liste_item_highlight\"></div>\n");
                    localStringBuffer.append("<div class=\"icon_visited\"></div>\n");
                    localStringBuffer.append("<div class=\"liste_item_text\">\n");
                    // Entries with a null name still render as links, just with an empty text
                    // container.
                    if (((PoiEntry)localEntry).name != null)
                    {
                        localStringBuffer.append("<div class=\"liste_item_text_line\">");
                        localStringBuffer.append(((PoiEntry)localEntry).name);
                        localStringBuffer.append("</div>");
                    }
                    localStringBuffer.append("</div>\n");
                    localStringBuffer.append("</a>");
                }
            }
        }
        localStringBuffer.append("</div>\n");
        localStringBuffer.append("</div>\n");
        // The wrapper is emitted when either flag is set, but this page only places the back
        // button inside it, so with isActive alone the container is empty.
        if ((isAlternate()) || (isActive()))
        {
            localStringBuffer.append("<div class=\"bottom_button_wrapper\">\n");
            localStringBuffer.append("<div class=\"bottom_button_container\">\n");
            if (isAlternate())
            {
                localStringBuffer.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
                // The back target from buildBackLink is embedded inside a single-quoted jsGo.go
                // call.
                localStringBuffer.append("javascript:jsGo.go('" + buildBackLink(localMap) + "')");
                localStringBuffer.append("\">");
                localStringBuffer.append("<span>" + Localizer.translate("poi.back") + "</span>");
                localStringBuffer.append("</a>");
            }
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("</div>");
        }
        // Each of the four menu items gets its class from a helper and an href only when its
        // matching predicate holds, so a disabled item is still an anchor, just without a link.
        localStringBuffer.append("<nav class=\"main_menu  main_menu_4 \">\n");
        localStringBuffer.append("<a class=\"");
        localStringBuffer.append(getMenuItemClass(localObjectList));
        localStringBuffer.append("\"");
        if (isAvailable(localObjectList))
        {
            localStringBuffer.append(" href=\"");
            localStringBuffer.append("javascript:jsGo.go('getHomePage')");
            localStringBuffer.append("\"");
        }
        localStringBuffer.append(">\n");
        localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        localStringBuffer.append("<span>");
        localStringBuffer.append(Localizer.translate("menu.home.title"));
        localStringBuffer.append("</span>\n");
        localStringBuffer.append("</a>\n");
        localStringBuffer.append("<a class=\"");
        localStringBuffer.append(getMenuItemClassCurrent(localObjectList));
        localStringBuffer.append("\"");
        if (isReady(localObjectList))
        {
            localStringBuffer.append(" href=\"");
            localStringBuffer.append("javascript:jsGo.go('getMapPage')");
            localStringBuffer.append("\"");
        }
        localStringBuffer.append(">\n");
        localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        localStringBuffer.append("<span>");
        localStringBuffer.append(Localizer.translate("menu.map.title"));
        localStringBuffer.append("</span>\n");
        localStringBuffer.append("</a>\n");
        localStringBuffer.append("<a class=\"");
        // The steps and lexique items are judged against this node's id, unlike home and map,
        // which depend only on the context.
        localStringBuffer.append(getMenuItemClassActive(poiId, localObjectList));
        localStringBuffer.append("\"");
        if (isDifferentSource(poiId, localObjectList))
        {
            localStringBuffer.append(" href=\"");
            localStringBuffer.append(getHomeLink(localObjectList));
            localStringBuffer.append("\"");
        }
        localStringBuffer.append(">\n");
        localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        localStringBuffer.append("<span>");
        localStringBuffer.append(Localizer.translate("menu.steps.title"));
        localStringBuffer.append("</span>\n");
        localStringBuffer.append("</a>\n");
        localStringBuffer.append("<a class=\"");
        localStringBuffer.append(getMenuItemClassFor(poiId, localObjectList));
        localStringBuffer.append("\"");
        if (isAllowed(poiId, localObjectList))
        {
            localStringBuffer.append(" href=\"");
            // The lexique entry always points to the same fixed page id, whatever node is being
            // rendered.
            localStringBuffer.append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')");
            localStringBuffer.append("\"");
        }
        localStringBuffer.append(">\n");
        localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        localStringBuffer.append("<span>").append(Localizer.translate("menu.lexique.title")).append("</span>\n");
        localStringBuffer.append("</a>\n");
        localStringBuffer.append("<div class=\"clear\"></div>\n");
        localStringBuffer.append("</nav>\n");
        
        // Closes the wrapper div opened before main_content, so the navigation bar sits inside the
        // wrapper.
        localStringBuffer.append("</div>\n");
        localStringBuffer.append("<script>\n");
        // The ready handler runs ghost-click suppression, then bottom-button scroll handling, and
        // scrolls only when the head script asked for it.
        localStringBuffer.append("        $(document).ready(function() {\n");
        localStringBuffer.append("            preventGhostClick(500);\n");
        localStringBuffer.append("            displayBottomButtonWrapperScroll('id_page_lexique');\n");
        localStringBuffer.append("            if (hasElementToScrollTo)\n");
        localStringBuffer.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
        localStringBuffer.append("        });\n");
        localStringBuffer.append("    </script>\n");
        localStringBuffer.append("</body>\n");
        localStringBuffer.append("</html>\n");
        
        // The finished HTML is wrapped together with the original request object.
        return new NamedItem(localStringBuffer.toString(), paramRequest);
    }
}
