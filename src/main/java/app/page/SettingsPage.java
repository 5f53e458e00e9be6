/*
 * Builds the HTML settings page as one string. It takes settings, two path resolvers, font-size
 * settings and a map from the context list, and may decode a slideshow media file named in the
 * request tree. It then writes stylesheet and script links, a title block, three font-size
 * choices, an optional back button and a four-entry menu. Many helpers are inherited from
 * Slideshow, and create sets the inherited hasCurrentSlide and flagLoaded fields before any markup
 * is written. The markup is returned wrapped with the request in a NamedItem.
 */
package app.page;

import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Response;
import app.slideshow.model.Resolver;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import java.util.List;
import java.util.Map;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Tree;

public class SettingsPage extends Slideshow {

	/**
	 * The request and context are cast to Tree and ObjectList, so callers must pass those concrete
	 * types or a ClassCastException is thrown before any markup is built.
	 */
	@Override
	public Response create(Request request, Resolver.Context2 context) throws ConfigException {

		ObjectList items = (ObjectList) context;
		Tree tree = (Tree) request;

		// The child node at index 1 supplies both the media file name (its value) and the argument
		// passed to canDecode (its name).
		Attribute node = tree.getChildNode(1);

		// Settings2 and its source are used unconditionally below, while a missing FontSizeSettings
		// is tolerated and falls back to the medium size.
		Settings2 settings = items.findInstance(Settings2.class);
		// All stylesheet and script URLs below go through this resolver taken from the settings
		// source. The separate resolver found in the list is used only for building the slides.
		PathResolver extResolver = (PathResolver) settings.getSource();
		PathResolver resolver = items.findInstance(PathResolver.class);
		FontSizeSettings fontSize = items.findInstance(FontSizeSettings.class);
		Map map = items.findInstance(Map.class);

		SwfFile swf = null;
		List slides = null;

		// Only the exact value "diaporama.swf" loads slides. A missing node, a null or empty
		// value, or any other file name leaves slides null, so no thumbnail script or swiper
		// container is written.
		if (node != null && node.getValue() != null && node.getValue().length() != 0
						&& node.getValue().equals("diaporama.swf")) {
			swf = settings.getMedia(node.getValue());
			// If the media cannot decode the node name, ConfigException code 3 aborts the whole
			// page instead of rendering without a slideshow.
			if (swf.canDecode(node.getName()))
				slides = buildSlidesLocalized(swf, resolver);
			else
				throw new ConfigException(3, "poi diaporama can't be decoded");
		}

		// This default is replaced only when there are at least two slides. With exactly one slide
		// the delay stays 3000 ms and getPauseDelay is never called.
		int diapoDelaiMS = 3000;

		if (slides != null && slides.size() > 1) {
			diapoDelaiMS = getPauseDelay(swf);
		}

		// This is true for any non-empty list, including a single slide. It controls the flag
		// script argument, the thumbnail script and the swiper container.
		boolean diapoPresent = slides != null && slides.size() > 0;

		String id = tree.getId();
		String title = Localizer.translate("settings.title");
		String caption = Localizer.translate("settings.subtitle");

		// These inherited fields are reset on every call, before any base-class script builder
		// runs.
		hasCurrentSlide = false;
		flagLoaded = true;

		StringBuffer buffer = new StringBuffer();
		buffer.append("<!doctype html>\n");
		buffer.append("<html lang=\"fr\">\n");
		buffer.append("<head>\n");
		buffer.append("<meta charset=\"UTF-8\">\n");
		buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(extResolver.resolve("/css/reset.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");
		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(extResolver.resolve("/css/layout.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");
		buffer.append("<script>");
		// The closing ready handler refers to hasDiapo, diapoDelai and hasFS, and this method
		// never writes those names literally.
		buffer.append(buildFlagScriptWithAudio(diapoPresent, false, false));
		buffer.append("</script>\n");
		if (diapoPresent) {
			buffer.append("<script>");
			buffer.append(buildThumbScript(slides, diapoDelaiMS));
			buffer.append("</script>");
		}
		buffer.append("<script>");
		buffer.append(getFontSizeScript());
		buffer.append("</script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(extResolver.resolve("/js/jquery.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(extResolver.resolve("/js/swiper.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(extResolver.resolve("/js/jquery.tap.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(extResolver.resolve("/js/briravio.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("</head>\n");
		buffer.append("<body id=\"id_page_parametres\" class=\"");
		// When no FontSizeSettings was found, the body falls back to fontSize_M. The language code
		// is lowercased into a class, for example "FR" becomes body_fr, and a null code would
		// throw here.
		buffer.append((fontSize != null ? fontSize.getBodyClass() : "fontSize_M") + " page_parametres  body_"
						+ Localizer.getLanguageCode().toLowerCase() + " body_with_bottom_button_wrapper");
		buffer.append("\" ontouchstart=\"\">\n");
		buffer.append("<div class=\"body_background_wrapper\">\n");	
		buffer.append("<div class=\"body_background\">\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"wrapper\">\n");
		buffer.append("<div class=\"main_content\">\n");
		buffer.append("<div class=\"header_wrapper\">\n");
		if (diapoPresent) {
			buffer.append("<div class=\"swiper-container\" style=\"");
			// The percentage from the base class is written verbatim into the inline style.
			buffer.append("padding-bottom: " + getPercentComplete(slides) + "%;");
			buffer.append("\">\n");
			buffer.append("<div class=\"swiper-wrapper\">\n");
			buffer.append("</div>\n");
			buffer.append("<div class=\"swiper-pagination  display_none\">\n");
			buffer.append("<div class=\"clear\"></div>\n");
			buffer.append("</div>\n");
			buffer.append("</div>");
		}

		buffer.append("<div class=\"page_title_wrapper\">\n");
		buffer.append("<div class=\"page_title\">");
		buffer.append(title);
		buffer.append("</div>\n");
		// The caption div is omitted when the caption is null or only whitespace. The title div is
		// always written.
		if (caption != null && caption.trim().length() != 0) {
			buffer.append("<div class=\"page_caption\">");
			buffer.append(caption);
			buffer.append("</div>");
		}
		buffer.append("</div>\n");
		buffer.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_parametres');\">\n");
		buffer.append("</a>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"description\">");
		// A null description still yields an empty description div.
		buffer.append(tree.getDescription() != null ? tree.getDescription() : "");
		buffer.append("</div>\n");
		// font size
		buffer.append("<div id=\"list_header_font\" class=\"liste_header\">\n");
		buffer.append("<div class=\"liste_header_text\">");
		buffer.append(Localizer.translate("settings.fontsizeText"));
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<div class=\"fontSize_wrapper\">\n");
		buffer.append("<a id=\"fontSize_M\" class=\"");
		// M is marked active when no font settings exist or the size is M. L and XL are active
		// only when settings exist and match. For example, a null fontSize activates M, and size L
		// activates only L.
		buffer.append("fontSize"
						+ (fontSize != null && fontSize.getFontSize() != FontSizeSettings.FontSize.M ? "" : (" fontSize_active")));
		buffer.append("\" href=\"javascript:changeBodyClass('fontSize_M');\">\n");
		buffer.append("                A\n");
		buffer.append("\t\t\t\t</a>\n");
		buffer.append("<a id=\"fontSize_L\" class=\"");
		buffer.append("fontSize"
						+ (fontSize != null && fontSize.getFontSize() == FontSizeSettings.FontSize.L ? (" fontSize_active")
										: ""));
		buffer.append("\" href=\"javascript:changeBodyClass('fontSize_L');\">\n");
		buffer.append("                A\n");
		buffer.append("\t\t\t\t</a>\n");
		buffer.append("<a id=\"fontSize_XL\" class=\"");
		buffer.append("fontSize"
						+ (fontSize != null && fontSize.getFontSize() == FontSizeSettings.FontSize.XL ? (" fontSize_active")
										: ""));
		buffer.append("\" href=\"javascript:changeBodyClass('fontSize_XL');\">\n");
		buffer.append("                A\n");
		buffer.append("\t\t\t\t</a>\n");
		buffer.append("</div>\n");

		// end font size

		buffer.append("</div>\n");

		// bottom back button
		
		if (isAlternate() || isActive()) {
			buffer.append("<div class=\"bottom_button_wrapper\">\n");
			buffer.append("<div class=\"bottom_button_container\">\n");
			// The wrapper is opened when either flag holds, but the back link appears only for
			// isAlternate. With isActive alone, an empty container is written.
			if (isAlternate()) {
				buffer.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
				// The link produced by buildBackLink is embedded inside single quotes in the
				// JavaScript call.
				buffer.append("javascript:jsGo.go('" + buildBackLink(map) + "')");
				buffer.append("\">");
				buffer.append("<span>" + Localizer.translate("poi.back") + "</span>");
				buffer.append("</a>");
			}
			buffer.append("</div>\n");
			buffer.append("</div>");
		}
		// end back button
		
		// menu
		
		buffer.append("<nav class=\"main_menu  main_menu_4 \">\n");
		// Each menu entry takes its class from a helper. The href is added only when the matching
		// check passes, so a blocked entry is an anchor without a link.
		buffer.append("<a class=\"");
		buffer.append(getMenuItemClass(items));
		buffer.append("\"");
		if (isAvailable(items)) {
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('getHomePage')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>");
		buffer.append(Localizer.translate("menu.home.title"));
		buffer.append("</span>\n");
		buffer.append("</a>\n");

		buffer.append("<a class=\"");
		buffer.append(getMenuItemClassCurrent(items));
		buffer.append("\"");
		if (isReady(items)) {
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('getMapPage')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>");
		buffer.append(Localizer.translate("menu.map.title"));
		buffer.append("</span>\n");
		buffer.append("</a>\n");
		
		buffer.append("<a class=\"");
		buffer.append(getMenuItemClassActive(id, items));
		buffer.append("\"");
		// Unlike the other entries, this href is the raw result of getHomeLink rather than a
		// jsGo.go call.
		if (isDifferentSource(id, items)) {
			buffer.append(" href=\"");
			buffer.append(getHomeLink(items));
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>");
		buffer.append(Localizer.translate("menu.steps.title"));
		buffer.append("</span>\n");
		buffer.append("</a>\n");

		buffer.append("<a class=\"");
		buffer.append(getMenuItemClassFor(id, items));
		buffer.append("\"");
		if (isAllowed(id, items)) {
			buffer.append(" href=\"");
			// The lexicon entry always targets the same fixed id, whichever page id is being
			// rendered.
			buffer.append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')");
			buffer.append("\"");
		}
		buffer.append(">\n");

		buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
		buffer.append("<span>");
		buffer.append(Localizer.translate("menu.lexique.title"));
		buffer.append("</span>\n");
		buffer.append("</a>\n");
		buffer.append("<div class=\"clear\"></div>\n");
		buffer.append("</nav>\n");

		// This closes the wrapper div opened before main_content. main_content itself was closed
		// just before the back button.
		buffer.append("</div>\n");
		buffer.append("<script>\n");
		buffer.append("        $(document).ready(function() {\n");
		// The same page id used on the body element is passed to the slideshow and scroll
		// initializers, and the slideshow starts only when hasDiapo is set.
		buffer.append("            preventGhostClick(500);\n");
		buffer.append("            if (hasDiapo)\n");
		buffer.append("                initDiaporamaThumb('id_page_parametres', diapoDelai, hasFS);\n");
		buffer.append("            displayBottomButtonWrapperScroll('id_page_parametres');\n");
		buffer.append("        });\n");

		buffer.append("    </script>\n");
		buffer.append("</body>\n");
		buffer.append("</html>\n");

		// The finished markup is paired with the original request, not the cast tree.
		return new NamedItem(buffer.toString(), request);
	}

}
