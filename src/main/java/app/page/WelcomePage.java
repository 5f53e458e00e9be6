/*
 * Renders the welcome page for a tree node: a subtitle heading, an optional description and, when
 * the current link is active, a continue button that navigates to that link. The current link is
 * updated from the node before any HTML is built. A ReadyNotifier is created from the portal
 * context's message handler and sequencer. A ready handler then sets up the bottom button wrapper
 * for this page's body id.
 */
package app.page;

import app.portal.ContextKeys;
import app.portal.PortalContext;
import request.Request;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import app.portal2.MessageHandler;
import app.portal2.ReadyNotifier;
import resource.PathResolver;
import tree.Tree;

public class WelcomePage extends PoiListRenderer {

	@Override
	public Response create(Request request, Context2 context) {

		ObjectList list = (ObjectList) context;
		Tree tree = (Tree) request;

		// Only flagLoaded is cleared here; hasCurrentSlide is left as it is, unlike on the home
		// and map pages.
		this.flagLoaded = false;

		// Runs before isActive() and getCurrentLinkUrl(), which are read further down while the
		// continue button is built.
		updateCurrentLink(tree, 1);

		String description = tree.getDescription();
		String subTitle = tree.getElement(1).getText();

		// A null or empty text in the node's first element falls back to the translated
		// welcome.subtitle.
		if (subTitle == null || subTitle.length() == 0) {
			subTitle = Localizer.translate("welcome.subtitle");
		}

		PathResolver pathResolver = (PathResolver) list.findInstance(Settings2.class).getSource();
		FontSizeSettings currentFontSize =
				list.findInstance(FontSizeSettings.class);
		PortalContext portalContext = list.findInstance(PortalContext.class);

		// constructed only for its side effects
		new ReadyNotifier((MessageHandler) portalContext.getAttribute(ContextKeys.MESSAGE_HANDLER),
				portalContext.getSequencer());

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
		buffer.append("<script type=\"text/javascript\" src=\"")
				.append(pathResolver.resolve("/js/jquery.min.js", true)).append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"")
				.append(pathResolver.resolve("/js/briravio.min.js", true)).append("\"></script>\n");

		buffer.append("</head>\n");

		buffer.append("<body id=\"id_page_bienvenue\" class=\"")
				.append((currentFontSize != null ? currentFontSize.getBodyClass() : "fontSize_M") + " page_bienvenue"
						+ " body_" + Localizer.getLanguageCode().toLowerCase() + " body_with_bottom_button_wrapper")
				.append("\" ontouchstart=\"\">\n");

		buffer.append("<div class=\"body_background_wrapper\">\n");
		buffer.append("<div class=\"body_background\">\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");

		buffer.append("<div class=\"wrapper\">\n");

		buffer.append("<div class=\"main_content\">\n");

		buffer.append("<div class=\"image_header slideup-simple-target\">\n");
		buffer.append("</div>\n");

		buffer.append("<h1>").append(subTitle).append("</h1>\n");
		// Only a null description is skipped; an empty string still produces an empty description
		// div.
		if (description != null) {
			buffer.append("<div class=\"description\">").append(description).append("</div>");
		}
		buffer.append("<div class=\"bottom_button_wrapper\" style=\"padding-bottom:").append(0).append("%;\">\n");
		buffer.append("<div class=\"bottom_button_container\">\n");

		// Without an active link no button is written, and the button container is left empty.
		if (isActive()) {
			buffer.append("<a class=\"bottom_button ").append(" bottom_button_continuer\" href=\"")
					.append("javascript:jsGo.go('" + getCurrentLinkUrl() + "')").append("\">")
					.append("<span>" + Localizer.translate("poi.next") + "</span>").append("</a>");
		}
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<script>\n");
		buffer.append("        $(document).ready(function() {\n");
		buffer.append("            preventGhostClick(500);\n");
		// The id passed here has to match the body id set above for the call to target this page.
		buffer.append("            displayBottomButtonWrapperScroll('id_page_bienvenue');\n");
		buffer.append("        });\n");
		buffer.append("    </script>\n");

		buffer.append("</body>\n");

		buffer.append("</html>\n");

		return new NamedItem(buffer.toString(), request);
	}
}
