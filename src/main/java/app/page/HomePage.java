/*
 * Builds the home page HTML from a tree node: two lists of entries are queried and rendered,
 * followed by a fixed four-item bottom menu. Attribute 1 of the node feeds the highlighted
 * one-column list and attribute 2 the narrow two-column list. Each list is fetched through a
 * ListQuery bound to the portal session and converted by the inherited buildSimpleEntries. Menu
 * classes and links come from inherited methods, two of which are overridden here so the home item
 * is marked active and carries no link. The body classes follow the current FontSizeSettings and
 * Localizer.
 */
package app.page;

import app.broker.Broker;
import app.portal.PortalContext;
import query.ListQuery;
import request.Request;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import java.util.Iterator;
import java.util.List;
import resource.PathResolver;
import tree.Tree;

public class HomePage extends PoiListRenderer {

    @Override
    public Response create(Request request, Context2 context) {

        ObjectList list = (ObjectList) context;

        // Static assets are resolved through the source of the Settings2 instance;
        // FontSizeSettings may be absent, and the body class handles that case by falling back to
        // fontSize_M.
        PathResolver pathResolver = (PathResolver) list.findInstance(Settings2.class).getSource();
        FontSizeSettings currentFontSize =
                list.findInstance(FontSizeSettings.class);

        Tree tree = (Tree) request;
        Broker session = list.findInstance(PortalContext.class).getSession();

        // Both queries share the node id and session and differ only in which attribute of the
        // node they read.
        ListQuery highlighEntries = new ListQuery(tree.getId(), tree.getAttribute(1), session);
        ListQuery narrowEntries = new ListQuery(tree.getId(), tree.getAttribute(2), session);

        List<PoiEntry> mainEntries = buildSimpleEntries(highlighEntries, list);
        List<PoiEntry> otherEntries = buildSimpleEntries(narrowEntries, list);

        // These inherited flags are cleared on every call, so values left by an earlier render on
        // this same instance are not reused.
        this.hasCurrentSlide = false;
        this.flagLoaded = false;

        String id = tree.getId();

        StringBuffer buffer = new StringBuffer();

        buffer.append("<!doctype html>\n");
        buffer.append("<html lang=\"fr\">\n");

        buffer.append("<head>\n");

        buffer.append("<meta charset=\"UTF-8\">\n");
        buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

        buffer.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/reset.min.css",true)).append("\" rel=\"stylesheet\">\n");
        buffer.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/layout.min.css",true)).append("\" rel=\"stylesheet\">\n");
        buffer.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/jquery.min.js",true)).append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/briravio.min.js",true)).append("\"></script>\n");

        buffer.append("</head>\n");

        // With no FontSizeSettings and a language code of FR, the class list becomes "fontSize_M
        // page_accueil  body_fr"; the double space is harmless in a class attribute.
        buffer.append("<body id=\"id_page_accueil\" class=\"").append((currentFontSize != null ? currentFontSize.getBodyClass() : "fontSize_M") + " page_accueil " + " body_" + Localizer.getLanguageCode().toLowerCase()).append("\" ontouchstart=\"\">\n");

        buffer.append("<div class=\"body_background_wrapper\">\n");
        buffer.append("<div class=\"body_background\">\n");
        buffer.append("</div>\n");
        buffer.append("</div>\n");

        buffer.append("<div class=\"wrapper\">\n");

        buffer.append("<div class=\"main_content\">\n");

        buffer.append("<div class=\"image_header slideup-simple-target\">\n");
        buffer.append("</div>\n");

        buffer.append("<div class=\"accueil_wrapper ").append("").append("\">\n");

        buffer.append("<div class=\"liste liste_itineraires colonnes-1 ").append("").append("\">\n");

        // A null or empty list still leaves the surrounding list div in place, which is then
        // written empty.
        if (mainEntries != null && mainEntries.size() != 0) {
            Iterator iterator = mainEntries.listIterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                // The instanceof test also skips null elements, since instanceof is false for
                // null. Each entry becomes a link whose id is liste_item_ plus the entry id and
                // whose class list adds the entry description.
                if (entry instanceof PoiEntry) {
                    buffer.append("<a id=\"").append("liste_item_" + ((PoiEntry) entry).id).append("\" class=\"").append("liste_item " + entry.description).append("\" href=\"").append(((PoiEntry) entry).url).append("\">\n");
                    // The background-image style is added only when the entry has an icon, and the
                    // title and caption divs below are likewise left out when name or thumbnail is
                    // null.
                    buffer.append("<div class=\"liste_item_image\"").append((((PoiEntry) entry).icon != null ? (" style=\"" + "background-image: url(" + ((PoiEntry) entry).icon + ");" + "\"") : "")).append(">\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"liste_item_highlight\">\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"page_title_wrapper\">\n");
                    if (((PoiEntry) entry).name != null) {
                        buffer.append("<div class=\"page_title\">").append(((PoiEntry) entry).name).append("</div>");
                    }
                    if (((PoiEntry) entry).thumbnail != null) {
                        buffer.append("<div class=\"page_caption\">").append(((PoiEntry) entry).thumbnail).append("</div>");
                    }
                    buffer.append("</div>\n");
                    buffer.append("</a>");
                }
            }
        }

        buffer.append("</div>\n");

        buffer.append("<div class=\"liste liste_etroite colonnes-2\">\n");

        if (otherEntries != null && otherEntries.size() != 0) {
            Iterator iterator = otherEntries.listIterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                // Narrow entries reuse the same link markup but show only the name beside an empty
                // icon container; icon and thumbnail are not used in this list.
                if (entry instanceof PoiEntry) {
                    buffer.append("<a id=\"").append("liste_item_" + ((PoiEntry) entry).id).append("\" class=\"").append("liste_item " + entry.description).append("\" href=\"").append(((PoiEntry) entry).url).append("\">\n");
                    buffer.append("<div class=\"liste_item_highlight\"></div>\n");
                    buffer.append("<div class=\"liste_item_icone_container ").append("").append("\">\n");
                    buffer.append("<div class=\"liste_item_icone\">\n");
                    buffer.append("</div>\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"liste_item_text\">\n");
                    if (((PoiEntry) entry).name != null) {
                        buffer.append("<div class=\"liste_item_text_line\">").append(((PoiEntry) entry).name).append("</div>");
                    }
                    buffer.append("</div>\n");
                    buffer.append("</a>");
                }
            }
        }

        buffer.append("</div>\n");

        buffer.append("</div>\n");

        buffer.append("</div>\n");

        // The menu always has four items, matching the main_menu_4 class, and each item gets an
        // href only when its paired condition method returns true.
        buffer.append("<nav class=\"main_menu  main_menu_").append(4).append(" ").append("").append("\">\n");

        buffer.append("<a class=\"").append(getMenuItemClass(list)).append("\"").append((isAvailable(list) ? " href=\"" + "javascript:jsGo.go('getHomePage')" + "\"" : "")).append(">\n");
        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>").append(Localizer.translate("menu.home.title")).append("</span>\n");
        buffer.append("</a>\n");
        buffer.append("<a class=\"").append(getMenuItemClassCurrent(list)).append("\"").append((isReady(list) ? " href=\"" + "javascript:jsGo.go('getMapPage')" + "\"" : "")).append(">\n");
        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>").append(Localizer.translate("menu.map.title")).append("</span>\n");
        buffer.append("</a>\n");
        // This page passes the current node id to the steps and lexicon class and link checks,
        // whereas the map page passes null.
        buffer.append("<a class=\"").append(getMenuItemClassActive(id, list)).append("\"").append((isDifferentSource(id, list) ? " href=\"" + getHomeLink(list) + "\"" : "")).append(">\n");
        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>").append(Localizer.translate("menu.steps.title")).append("</span>\n");
        buffer.append("</a>\n");
        buffer.append("<a class=\"").append(getMenuItemClassFor(id, list)).append("\"").append((isAllowed(id, list) ? " href=\"" + "javascript:jsGo.go('getInfoFoi?id=13001-lexicon')" + "\"" : "")).append(">\n");
        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>").append(Localizer.translate("menu.lexique.title")).append("</span>\n");
        buffer.append("</a>\n");
        buffer.append("<div class=\"clear\"></div>\n");

        buffer.append("</nav>\n");
        buffer.append("</div>\n");

        buffer.append("</body>\n");

        buffer.append("</html>\n");

        return new NamedItem(buffer.toString(), request);

    }

    /**
     * Always marks the home item as active, replacing the class the superclass would give it.
     */
    @Override
    public String getMenuItemClass(ObjectList list) {
        return "main_menu_item main_menu_item_active";
    }

    /**
     * Returning false drops the href from the home item, so the home page does not link to itself.
     */
    @Override
    public boolean isAvailable(ObjectList list) {
        return false;
    }

}
