package app.destination;

import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Node;
import tree.Tree;

import java.util.Iterator;
import java.util.List;

/**
 * Renders a destination page as one HTML string: an optional header slideshow, an optional hidden
 * fullscreen slideshow, the title and route list, a "see also" block and a bottom menu bar, all
 * looked up from the ObjectList context and the request tree.
 */
public class DestinationListPage2 extends FilteredInfoList {

    /**
     * Both parameters are cast to concrete types at once, so any other Request or Context2
     * implementation fails with ClassCastException before any HTML is built.
     */
    @Override
    public Response create(Request request, Resolver.Context2 context) throws ConfigException
    {
        ObjectList objectList = (ObjectList) context;
        Tree input = (Tree) request;
        // The RouteItem returned here supplies the primary and secondary links, the
        // scroll-position key and the optional id paragraph that drive the rest of the page.
        RouteItem routeItem = createQuizInfo(input, objectList);
        
        // Two different resolvers are used: the one taken from Settings2 resolves the page's CSS,
        // JS and image paths, while the one found directly in the context is passed only to slide
        // building.
        Settings2 settings = objectList.findInstance(Settings2.class);
        PathResolver source = (PathResolver) settings.getSource();
        PathResolver carSource = objectList.findInstance(PathResolver.class);
        FontSizeSettings fontSize = objectList.findInstance(FontSizeSettings.class);
        IRoutesDownloadManager downloadManager = objectList.findInstance(IRoutesDownloadManager.class);

        // header
        SwfFile headerSwf = null;
        // A header slideshow is built only when the primary link's value is "diaporama.swf",
        // compared ignoring case; any other or missing value leaves headerSwf null and the page
        // has no header.
        if (routeItem.primaryLink != null && routeItem.primaryLink.getValue() != null
        		&& routeItem.primaryLink.getValue().equalsIgnoreCase("diaporama.swf"))
        {
			headerSwf = settings.getMedia(routeItem.primaryLink.getValue());
        	// A link that names the slideshow but cannot be decoded aborts the whole page with
        	// ConfigException code 3 rather than silently dropping the header.
        	if (!headerSwf.canDecode(routeItem.primaryLink.getName())) {
        		throw new ConfigException(3, "list diaporama can't be decoded");
        	}
        }
        List<Slide> slidesHeader = null;
        if (headerSwf != null) {
			slidesHeader = buildSlidesFiltered(headerSwf, carSource);
        }
        // The 3000 default stays in force when there is exactly one header slide; for example,
        // with three slides the delay comes from getPauseDelay(headerSwf) instead, and with none
        // the value is never emitted.
        int interval = 3000;
        if (slidesHeader != null && slidesHeader.size() > 1) {
        	interval = getPauseDelay(headerSwf);
        }
        // hasHeader needs at least one slide, so a decodable slideshow that yields an empty list
        // produces neither the header markup nor its thumbnail script.
        boolean hasHeader = slidesHeader != null && slidesHeader.size() > 0;
        
        // fullscreen
        boolean hasFS = false;
        List<Slide> slidesFullscreen = null;
        // Unlike the header, hasFS depends only on the link matching and decoding, not on how many
        // slides buildSlidesFiltered returns.
        if (routeItem.secondaryLink != null && routeItem.secondaryLink.getValue() != null
        		&& routeItem.secondaryLink.getValue().equalsIgnoreCase("diaporama.swf"))
        {
			SwfFile fullscreenSwf = settings.getMedia(routeItem.secondaryLink.getValue());
        	if (!fullscreenSwf.canDecode(routeItem.secondaryLink.getName()))
        		throw new ConfigException(3, "list diaporama can't be decoded");
        	slidesFullscreen = buildSlidesFiltered(fullscreenSwf, carSource);
        	hasFS = true;
        }

        String pageTitle = getLabel(routeItem, objectList);

        Node otherInfos = input.getAttribute(2);
        // Each "see also" entry below is shown only when its attribute node exists and has at
        // least one child; a null node counts as empty.
        boolean hasPoiOtherInfos = otherInfos != null && otherInfos.getChildCount() != 0;
        Node practicalInfos = input.getAttribute(3);
        boolean hasPoiPracticalInfos = practicalInfos != null && practicalInfos.getChildCount() != 0;
        boolean hasRoute = hasDownloadedRoute(downloadManager, input);

        StringBuffer html = new StringBuffer();

        List<ListEntry> routes = buildItems(routeItem, objectList);
        String y = routeItem.position.getKey();
        // -1.0f is the marker for "no saved position", so the scroll script is emitted only when a
        // position was previously stored under this key.
        float ySaved = getSavedScrollPosition(y, objectList);
        boolean hasScrollY = ySaved != -1.0f;

        // The view is recorded on every render of the page, before any HTML is produced.
        recordPoiView(input, objectList);

		html.append("<!doctype html>\n");
		html.append("<html lang=\"fr\">\n");
		html.append("<head>\n");
		html.append("<meta charset=\"UTF-8\">\n");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		
		html.append("<link type=\"text/css\" href=\"");
		html.append(source.resolve("/css/reset.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");
		html.append("<link type=\"text/css\" href=\"");
		html.append(source.resolve("/css/layout.min.css", true));
		html.append("\" rel=\"stylesheet\">\n");
		
		// The flags script goes first in the head; the ready handler at the end of the body reads
		// the globals hasDiapo, diapoDelai and hasFS, none of which this method writes literally.
		html.append("<script>");
		html.append(buildFlagsScript(hasHeader, hasFS));
		html.append("</script>\n");
		
		if (hasHeader) {
			html.append("<script>");
			html.append(buildSwiperThumbScript(slidesHeader, interval));
			html.append( "</script>");
		}
		// These globals are declared in their own script block ahead of the fullscreen script so
		// that they exist before that script runs.
		if (hasFS) {
			html.append("<script>\n");
			html.append("\t\tvar swiperFull;\n");
			html.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			html.append("\t</script>");
		}
		if (hasFS) {
			html.append("<script>");
			html.append(buildImgFullscreenScript(slidesFullscreen));
			html.append( "</script>");
		}
		// When this block is absent, the ready handler's typeof test on hasElementToScrollTo keeps
		// the page from throwing a ReferenceError.
		if (hasScrollY) {
			html.append("<script>");
			html.append(buildScrollScript(ySaved));
			html.append( "</script>");
		}
		
		// The libraries load after the inline scripts; this is workable because the code that
		// calls into them runs from $(document).ready at the end of the body.
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(source.resolve("/js/jquery.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(source.resolve("/js/quo.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(source.resolve("/js/idangerous.swiper.min.js", true));
		html.append("\"></script>\n");
		html.append("<script type=\"text/javascript\" src=\"");
		html.append(source.resolve("/js/briravio.min.js", true));
		html.append("\"></script>\n");
		
        html.append("</head>\n");
        html.append("<body class=\"");
        // Without a FontSizeSettings instance the body falls back to the medium font class plus
        // the list-page class.
        html.append(fontSize != null ? fontSize.getBodyClass() : "fontSize_M pageListe");
        html.append("\">\n");
        html.append("<div class=\"wrapper\">\n");
        html.append("<div class=\"main_content\">\n");
        
		if (hasHeader) {
			html.append("<header>\n");
			html.append("<div class=\"header_wrapper\">\n");
			html.append("<div class=\"swiper-container\" style=\"");
			// A percentage padding-bottom is resolved against the container's width, so the value
			// from scaleToSlide fixes the header height in proportion to its width before the
			// images load.
			html.append("padding-bottom: " + scaleToSlide(100, slidesHeader) + "%;");
			html.append("\">\n");
			html.append("<div class=\"swiper-wrapper\">\n");

			for (Iterator<Slide> li = slidesHeader.listIterator(); li.hasNext(); ) {
				Slide slide = li.next();
				html.append("<div class=\"swiper-slide\">\n");
				// The legend block is written only for a non-null, non-empty legend; slides
				// without one get just the image.
				if (slide.legend != null && slide.legend.length() != 0) {
					html.append("<div class=\"swiper-legende\">");
					html.append(slide.legend);
					html.append("</div>");
				}
				html.append("<img src=\"");
				html.append(slide.imagePath);
				html.append("\">");
				html.append("</div>\n");
			}
			html.append("</div>\n");
			html.append("<div class=\"swiper-pagination\"></div>\n");
			html.append("<div class=\"swiper-loupe\">\n");
			// The magnifier link calls openDiaporamaFullscreen, which is expected to show the
			// hidden fullscreen container written near the end of the body.
			html.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
			html.append("</a>\n");
			html.append("</div>\n");
			html.append("</div> \n");
			html.append("</div>\n");
			html.append("<div class=\"clear\"></div>\n");
			html.append("</header>");
		}

        html.append("<article>\n");
        html.append("<div class=\"article_wrapper\">\n");   

        html.append("<div class=\"page-title-wrapper\">\n");
        html.append("<div class=\"page-title\">\n");
        html.append("<div class=\"page-title-text\">");
        html.append(pageTitle);
        html.append("</div>\n");
        html.append("</div>\n");
        html.append("<div class=\"clear\"></div>\n");
        html.append("<hr class=\"page-title-hr-dotted\">\n");
        html.append("</div>\n");
        
		// The id paragraph is written only when the id is non-empty; the closing div after it ends
		// article_wrapper, so the route list sits inside the article but outside that wrapper.
		if (routeItem.id != null && routeItem.id.length() != 0) {
			html.append("<p>");
			html.append(routeItem.id);
			html.append("</p>");
		}
		html.append("</div>\n");

		html.append("<div class=\"list_flex_header\">\n"); 
		html.append("<div class=\"list_flex_header_text\">"); 
		html.append(Localizer.translate("destination.routes")); 
		html.append("</div>\n"); 	
		html.append("</div>\n"); 
		
		html.append("<ul class=\"list_flex\">\n");
		// A null or empty route list still produces an empty ul element, keeping the list markup
		// present.
		if (routes != null && routes.size() != 0) { 
			for (Iterator<ListEntry> li = routes.listIterator(); li.hasNext(); ) { 
				ListEntry route = li.next(); 
				
				html.append("<li"); 
				// Items whose icon is not the default get the extra list_flex_icon class;
				// default-icon items get a bare li.
				if (!route.iconDefault) {
					html.append(" class=\""); 
					html.append("list_flex_icon");
					html.append("\""); 
				}
				html.append(">\n"); 
				html.append("<a href=\""); 
				html.append(route.link); 
				html.append("\">\n"); 
				
				html.append("<div class=\""); 
				html.append("list_flex");
				html.append("_img"); 
				html.append("\">\n"); 
				
				html.append("<img src=\""); 
				html.append(route.icon); 
				html.append("\">\n"); 
				html.append("</div>\n"); 
				
				html.append("<div class=\""); 
				html.append("list_flex");
				html.append("_text_wrapper");
				html.append("\">\n"); 
				
				html.append("<div class=\""); 
				html.append("list_flex");
				html.append("_text_first_line");
				html.append("\">"); 
				html.append(route.title); 
				html.append("</div>\n"); 
				
				if (route.distance != null && route.distance.length() != 0) { 
					html.append("<div class=\""); 
					html.append("list_flex");
					html.append("_text_second_line");
					html.append("\">"); 
					html.append(route.distance); 
					html.append("</div>"); 
				}
				html.append("</div>\n"); 
				
				html.append("<div class=\""); 
				html.append("list_flex");
				html.append("_arrow");
				html.append("\">\n"); 
				
				// Each arrow is a pair of images, the hover variant starting hidden through the
				// display_none class.
				html.append("<img src=\"");
				html.append(source.resolve("/images/boutons/list_flex_arrow.png", true));
				html.append("\">\n");
				html.append("<img class=\"display_none\" src=\"");
				html.append(source.resolve("/images/boutons/list_flex_arrow_hover.png", true));
				html.append("\">\n"); 
				
				html.append("</div>\n"); 
				html.append("</a>\n"); 
				html.append("</li>\n"); 
			} 
		} 
		html.append("</ul>\n");
		
		// The same three-way condition guards both the heading and the list, so they are always
		// emitted together or not at all.
		if (hasPoiOtherInfos || hasPoiPracticalInfos || hasRoute) { 
			html.append("<div class=\"list_flex_header\">\n"); 
			html.append("<div class=\"list_flex_header_text\">");
			html.append(Localizer.translate("destination.seeAlso"));
			html.append("</div>\n"); 
			html.append("</div>");
		}
		if (hasPoiOtherInfos || hasPoiPracticalInfos || hasRoute) { 
			html.append("<ul class=\"");
			html.append("list_flex   ");
			html.append("list_flex_parcours");
			html.append("\">\n"); 

			if (hasPoiOtherInfos) {
				html.append("<li class=\"");
				html.append("list_flex_icon");
				html.append("\">\n"); 

				// The link passes the destination id and the category constant to
				// getDestinationPoisList through jsGo.go; the two see-also POI entries differ only
				// in category, icons and description.
				html.append("<a href=\"");
				html.append("javascript:jsGo.go('getDestinationPoisList?id=" + input.getId()
						+ "&otherInfos=" + PoiCategory.OTHER_POIS + "')");
				html.append("\">\n"); 

				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_img");
				html.append("\">\n"); 				

				html.append("<img src=\"");
				html.append(source.resolve("/images/boutons/situer.png", true));
				html.append("\">\n");
				html.append("<img class=\"display_none\" src=\"");
				html.append(source.resolve("/images/boutons/situer_on.png", true));
				html.append("\">\n"); 

				html.append("</div>\n"); 				
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_text_wrapper");
				html.append("\">\n"); 
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_text_first_line");
				html.append("\">"); 
				html.append(PoiHelper.getDescription(input, PoiCategory.OTHER_POIS));
				html.append("</div>\n"); 				
				html.append("</div>\n"); 				
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_arrow");
				html.append("\">\n"); 				
				html.append("</div>\n"); 				

				html.append("</a>\n"); 
				html.append("</li>");
			}  

			if (hasPoiPracticalInfos) { 
				html.append("<li class=\"");
				html.append("list_flex_icon");
				html.append("\">\n"); 

				html.append("<a href=\"");
				html.append("javascript:jsGo.go('getDestinationPoisList?id=" + input.getId()
						+ "&otherInfos=" + PoiCategory.PRACTICAL_INFOS + "')");
				html.append("\">\n"); 

				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_img");
				html.append("\">\n"); 				

				html.append("<img src=\"");
				html.append(source.resolve("/images/boutons/info.png", true));
				html.append("\">\n");
				html.append("<img class=\"display_none\" src=\"");
				html.append(source.resolve("/images/boutons/info_on.png", true));
				html.append("\">\n"); 

				html.append("</div>\n"); 				
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_text_wrapper");
				html.append("\">\n"); 
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_text_first_line");
				html.append("\">"); 
				html.append(PoiHelper.getDescription(input, PoiCategory.PRACTICAL_INFOS));
				html.append("</div>\n"); 				
				html.append("</div>\n"); 				
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_arrow");
				html.append("\">\n"); 				
				html.append("</div>\n"); 				

				html.append("</a>\n"); 
				html.append("</li>");
			}

			// The downloaded-route entry goes to getRoutesList with the destination id and uses a
			// translated label rather than a POI description.
			if (hasRoute) { 
				html.append("<li class=\"");
				html.append("list_flex_icon");
				html.append("\">\n"); 

				html.append("<a href=\"");
				html.append("javascript:jsGo.go('getRoutesList?destinationId=" + input.getId() + "')");
				html.append("\">\n"); 

				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_img");
				html.append("\">\n"); 				

				html.append("<img src=\"");
				html.append(source.resolve("/images/boutons/supprimer.png", true));
				html.append("\">\n");
				html.append("<img class=\"display_none\" src=\"");
				html.append(source.resolve("/images/boutons/supprimer_on.png", true));
				html.append("\">\n"); 

				html.append("</div>\n"); 				
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_text_wrapper");
				html.append("\">\n"); 
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_text_first_line");
				html.append("\">"); 
				html.append(Localizer.translate("liste_supprimer.title"));
				html.append("</div>\n"); 				
				html.append("</div>\n"); 				
				html.append("<div class=\"");
				html.append("list_flex");
				html.append("_arrow");
				html.append("\">\n"); 				
				html.append("</div>\n"); 				

				html.append("</a>\n"); 
				html.append("</li>");
			}

			html.append("</ul>");
		}
        html.append("</article>\n");
        	
        // Closes main_content; the nav that follows is a sibling inside the outer wrapper.
        html.append("</div> \n");
        // Each of the five menu anchors is always written with a class from its helper, but gets
        // an href only when its predicate holds, so an unavailable item appears as an anchor with
        // no link.
        html.append("<nav class=\"main_menu\">\n");
        html.append("<a class=\""); 
		html.append(getBackMenuItemClass(objectList)); 
		html.append("\"");
		if (hasMultipleMenuItems(objectList)) {
			html.append(" href=\""); 
			html.append("javascript:jsGo.go('goBack')"); 
			html.append("\"");
		}
		html.append(">\n"); 
		html.append("</a>\n"); 
		html.append("<a class=\""); 
		html.append(getHomeMenuItemClass(objectList)); 
		html.append("\""); 
		if (isEnabledAlways(objectList)) {
			html.append(" href=\""); 
			html.append("javascript:jsGo.go('getHomePage')"); 
			html.append("\""); 
		}
		html.append(">\n"); 
		html.append("</a>\n"); 
		html.append("<a class=\"");  
		html.append(getStepsMenuItemClass(objectList));  
		html.append("\"");  
		if (hasStoredSelection(objectList)) {
			html.append(" href=\"");  
			html.append("javascript:jsGo.go('getSteps')");  
			html.append("\"");  
		}
		html.append(">\n");  
		html.append("</a>\n");  
		html.append("<a class=\""); 
		html.append(getMapMenuItemClass(objectList)); 
		html.append("\""); 
		if (isMapEnabled(objectList)) {
			html.append(" href=\""); 
			html.append("javascript:jsGo.go('./getMapIFoiList')");
			html.append("\"");
		}
		html.append(">\n"); 
		html.append("</a>\n"); 
		html.append("<a class=\"");  
		html.append(getInfosMenuItemClass(objectList));  
		html.append("\"");  
		if (isVisibleAlways(objectList)) {
			html.append(" href=\"");  
			html.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");
			html.append("\"");
		}
		html.append(">\n");  
		html.append("</a>\n");  
		html.append("<div class=\"clear\"></div>\n");  
		html.append("</nav> \n");

		// The fullscreen container is written with an empty swiper-wrapper and a hidden class; its
		// slides are carried only by the fullscreen script emitted in the head.
		if (hasFS) {
			html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			html.append("<div class=\"swiper-wrapper\"></div>\n");
			html.append("<div class=\"swiper-pagination\"></div>\n");
			html.append("<div class=\"swiper-loupe\">\n");
			html.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
			html.append("</a>\n");
			html.append("</div>\n");
			html.append("</div>");
		}

		// Closes the outer wrapper div opened at the start of the body, leaving the script below
		// as the last body content.
		html.append("</div>\n");        	
		html.append("<script>\n");
		html.append("\t\t$(document).ready(function(){\n");
		// preventGhostClick is called before any hover bindings are set up, and the thumbnail
		// slideshow is started only when hasDiapo is true.
		html.append("\t\t\tpreventGhostClick(500);\n");
		html.append("\t\t\tif(hasDiapo) {\n");
		html.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		html.append("\t\t\t}\n");
		html.append("\t\t\tbindLoupeHover();\n");
		html.append("\t\t\tbindMainMenuHover();\n");
		html.append("\t\t\tbindButtonHover();\n");  
		html.append("\t\t\tbindListFlexHover();\n");

		html.append("            if (typeof hasElementToScrollTo != \"undefined\" && hasElementToScrollTo)\n");
		html.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
		html.append("\t\t});\n");
		html.append("\t</script>\n");
		html.append("</body>\n");
		html.append("</html>\n");  

        // The whole page is returned as one string wrapped in a NamedItem together with the
        // original request.
        return new NamedItem(html.toString(), request);
    }
}
