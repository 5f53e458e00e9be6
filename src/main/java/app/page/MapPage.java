/*
 * Renders the map page, which starts by dispatching a map-load command built from the LoadRequest
 * through the handler singleton before any HTML is written. The page's map area is an empty glesid
 * container, and its inline scripts call fglesSync when the document is ready and fglesHide on
 * unload. The withCarteControls flag, fixed at construction, decides whether the control script
 * and the four map buttons appear. The bottom menu matches the other pages and uses inherited
 * class and link methods; the overrides here mark the map item active and drop its link.
 */
package app.page;

import app.tiles.LoadRequest;
import app.portal2.HandlerSingleton;
import request.Request;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import resource.PathResolver;

public class MapPage extends Slideshow {

	/**
	 * Set once in the constructor; both the head control script and the header button block are
	 * emitted only when it is true.
	 */
	public final boolean withCarteControls;

	public MapPage(boolean withCarteControls) {
		this.withCarteControls = withCarteControls;
	}

	@Override
	public Response create(Request request, Context2 context) {

		ObjectList list = (ObjectList) context;

		PathResolver pathResolver = (PathResolver) list.findInstance(Settings2.class).getSource();
		FontSizeSettings currentFontSize =
				list.findInstance(FontSizeSettings.class);

		// The request must be a LoadRequest; any other type fails here with a ClassCastException.
		LoadRequest loadRequest = (LoadRequest) request;

		// The layer parameter is added only when the layer is non-null and non-empty, and mpp only
		// when it is non-null. For example, a map id of 7, an empty layer and an mpp of 2 give the
		// parameters MVD_ID=7&mpp=2.
		HandlerSingleton.getInstance().dispatchCommand("UMAPxxcm.svg?MVD_ID=" + loadRequest.getMapId()
				+ (loadRequest.getLayer() != null && loadRequest.getLayer().length() != 0 ? "&layer="
						+ loadRequest.getLayer() : "")
				+ (loadRequest.getMpp() != null ? "&mpp=" + loadRequest.getMpp() : ""));

		// Cleared on each call so flag values from an earlier render of this instance are not
		// reused.
		this.hasCurrentSlide = false;
		this.flagLoaded = false;

		StringBuffer buffer = new StringBuffer();

		buffer.append("<!doctype html>\n");
		buffer.append("<html lang=\"fr\">\n");

		buffer.append("<head>\n");

		buffer.append("<meta charset=\"UTF-8\">\n");
		buffer.append(
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

		buffer.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/reset.min.css", true))
				.append("\" rel=\"stylesheet\">\n");
		buffer.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/layout.min.css", true))
				.append("\" rel=\"stylesheet\">\n");

        if (withCarteControls) {
            buffer.append("<script>").append(getMapControlScript()).append("</script>");
        }

		buffer.append("<script type=\"text/javascript\" src=\"")
				.append(pathResolver.resolve("/js/jquery.min.js", true)).append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/map.min.js", true))
				.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"")
				.append(pathResolver.resolve("/js/briravio.min.js", true)).append("\"></script>\n");

		buffer.append("</head>\n");

		buffer.append("<body id=\"id_page_carte\" class=\"")
				.append((currentFontSize != null ? currentFontSize.getBodyClass() : "fontSize_M") + " page_carte "
						+ " body_" + Localizer.getLanguageCode().toLowerCase())
				.append("\" ontouchstart=\"\" onunload=\"fglesHide();\">\n");

		buffer.append("<div class=\"body_background_wrapper\">\n");
		buffer.append("<div class=\"body_background\">\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

		buffer.append("<div class=\"wrapper\">\n");

		buffer.append("<div class=\"main_content\">\n");

        if (withCarteControls) {
            buffer.append("<div class=\"header_carte_wrapper\">\n");
            buffer.append("<div class=\"header_carte_container\">\n");

            buffer.append("<a class=\"button_carte  button_carte_orientation\" ").append(
                    "href=\"javascript:carteOrienter();\">\n");
            buffer.append("</a>\n");
            buffer.append("<a class=\"button_carte  button_carte_recentrer\" ").append(
                    "href=\"javascript:carteRecentrer();\">\n");
            buffer.append("</a>\n");
            buffer.append("<a class=\"button_carte  button_carte_zoom_moins\" ").append(
                    "href=\"javascript:carteZoomMoins();\">\n");
            buffer.append("</a>\n");
            buffer.append("<a class=\"button_carte  button_carte_zoom_plus\" ").append(
                    "href=\"javascript:carteZoomPlus();\">\n");
            buffer.append("</a>\n");

            buffer.append("</div>\n");
            buffer.append("</div>");
        }

		buffer.append("<div id=\"glesid\">\n");
		buffer.append("</div>\n");

		buffer.append("</div>\n");

		buffer.append("<nav class=\"main_menu  main_menu_").append(4).append(" ").append("").append("\">\n");

		buffer.append("<a class=\"").append(getMenuItemClass(list)).append("\"")
				.append((isAvailable(list) ? " href=\"" + "javascript:jsGo.go('getHomePage')" + "\"" : ""))
				.append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>").append(Localizer.translate("menu.home.title")).append("</span>\n");
		buffer.append("</a>\n");

		buffer.append("<a class=\"").append(getMenuItemClassCurrent(list)).append("\"")
				.append((isReady(list) ? " href=\"" + "javascript:jsGo.go('getMapPage')" + "\"" : "")).append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>").append(Localizer.translate("menu.map.title")).append("</span>\n");
		buffer.append("</a>\n");

		// No tree node is available on this page, so null is passed where the home page passes the
		// node id.
		buffer.append("<a class=\"").append(getMenuItemClassActive(null, list)).append("\"")
				.append((isDifferentSource(null, list) ? " href=\"" + getHomeLink(list) + "\"" : "")).append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>").append(Localizer.translate("menu.steps.title")).append("</span>\n");
		buffer.append("</a>\n");

		buffer.append("<a class=\"").append(getMenuItemClassFor(null, list)).append("\"")
				.append((isAllowed(null, list) ? " href=\"" + "javascript:jsGo.go('getInfoFoi?id=13001-lexicon')" + "\""
						: ""))
				.append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>").append(Localizer.translate("menu.lexique.title")).append("</span>\n");
		buffer.append("</a>\n");
		buffer.append("<div class=\"clear\"></div>\n");

		buffer.append("</nav>\n");
		buffer.append("</div>\n");

		// initMap syncs with a name built from the lowercase language code, giving gui_map_fr for
		// a code of FR.
		buffer.append("<script>").append("function initMap() { fglesSync('gui_map_"
				+ Localizer.getLanguageCode().toLowerCase() + "'); }").append("</script>\n");

		buffer.append("<script>\n");

		buffer.append("\t\t$(document).ready(function () {\n");
		buffer.append("\t\t\tpreventGhostClick(500);\n");
		// initMap runs once on ready and again after 150, 700 and 1500 ms; setTimeout is given
		// code strings, so initMap has to be a global function, which the script above declares.
		buffer.append(
				"\t\t\tinitMap();setTimeout('initMap()',150);setTimeout('initMap()',700);setTimeout('initMap()',1500);\t\t\t\n");
		buffer.append("\t\t});\n");
		buffer.append("\t</script>\n");

		buffer.append("</body>\n");

		buffer.append("</html>\n");

		return new NamedItem(buffer.toString(), request);

	}

	/**
	 * Keeps the superclass class and appends main_menu_item_active, so the map item is highlighted
	 * on its own page.
	 */
	@Override
	public String getMenuItemClassCurrent(ObjectList list) {
		return super.getMenuItemClassCurrent(list) + " main_menu_item_active";
	}

	/**
	 * Returning false removes the href from the map item, so the map page does not link to itself.
	 */
	@Override
	public boolean isReady(ObjectList list) {
		return false;
	}

}
