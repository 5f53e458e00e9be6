/*
 * Renders the destination list page as one HTML document built in a single buffer. Two attributes
 * of the route data can each add a slideshow: one in the page header and one in fullscreen. Each
 * slideshow needs the value "diaporama.swf" and a name that decodes. Flags computed before any
 * output decide which inline scripts go in the head and which blocks go in the body. This keeps
 * the script globals in step with the markup. The list entries, any saved scroll position and the
 * view record are all handled before writing starts. Menu links get an href only when the matching
 * inherited check passes.
 */
package app.destination;

import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Tree;

import java.util.Iterator;
import java.util.List;

public class DestinationListPage extends DistanceSortedInfoList
{
	public DestinationListPage(){
		super();
	}

	
	/**
	 * Returning false here means create never gives the home menu link an href on this page.
	 */
	@Override
	public boolean isEnabledAlways(ObjectList ol) {
		return false;
	}

	@Override
	public Response create(final Request r, final Resolver.Context2 cx) throws ConfigException {
		ObjectList top = (ObjectList)cx;
		
		Settings2 settings = top.findInstance(Settings2.class);
		// pc resolves every static asset path written below, such as the CSS, the scripts and the
		// menu images. pr is only passed on to slide building.
		PathResolver pc = (PathResolver)settings.getSource();
		PathResolver pr = top.findInstance(PathResolver.class);
		Tree tree = (Tree)r;
		// The returned item supplies the two slideshow attributes and the position key that the
		// rest of this method reads.
		PoiHelper.RouteItem data = createQuizInfo(tree, top);

		// slideshow shown in the page header
		Attribute thumbAttr = data.primaryLink;
		SwfFile destPath;
		// Only an attribute whose value is "diaporama.swf" (any case) gives a header slideshow; its
		// name carries the slideshow's settings. Any other or missing attribute leaves destPath
		// null and the header out.
		if(thumbAttr != null && thumbAttr.getValue() != null && data.primaryLink.getValue().equalsIgnoreCase("diaporama.swf")){
			destPath = settings.getMedia(data.primaryLink.getValue());
			// An attribute name that fails to decode aborts the whole page with ConfigException
			// code 3, rather than just dropping the header.
			if(!destPath.decode(data.primaryLink.getName()))throw new ConfigException(3, "list diaporama can't be decoded");
		}else
			destPath = null;
		List<PoiHelper.Slide> slides;
		if(destPath != null)slides = PoiHelper.buildSlidesFiltered(destPath, pr);
		else slides = null;
		// A single slide keeps the default of 3000. The slideshow's own pause delay is read only
		// when there are two or more slides.
		int delay = 3000;
		if(slides != null && slides.size() > 1)delay = getPauseDelay(destPath);
		boolean hasDiapo;
		// A slideshow that decodes but yields zero slides after filtering still leaves hasDiapo
		// false, so no header is written.
		if(slides != null && slides.size() > 0)hasDiapo = true;
		else hasDiapo = false;

		// slideshow shown in fullscreen
		Attribute fullAttr = data.secondaryLink;
		List<PoiHelper.Slide> fullSlides;
		// Unlike hasDiapo, hasFullscreen turns true as soon as the attribute matches and decodes,
		// even if fullSlides comes back empty.
		boolean hasFullscreen;
		if(fullAttr != null && fullAttr.getValue() != null && data.secondaryLink.getValue().equalsIgnoreCase("diaporama.swf")){
			SwfFile fullPath = settings.getMedia(data.secondaryLink.getValue());
			if(!fullPath.decode(data.secondaryLink.getName()))throw new ConfigException(3, "list diaporama can't be decoded");
			fullSlides = PoiHelper.buildSlidesFiltered(fullPath, pr);
			hasFullscreen = true;
		}else{
			fullSlides = null;
			hasFullscreen = false;
		}
		// A null or empty result is allowed and produces an empty ul element.
		List<ListEntry> entries = buildItems(data, top);
		float scrollPos = getSavedScrollPosition(data.position.getKey(), top);
		// -1.0F from getSavedScrollPosition means there is no position to restore, so no scroll
		// script is emitted.
		boolean hasScroll = scrollPos != -1.0F;
		// Runs once per call, after all the data is gathered. A ConfigException thrown above means
		// no view is recorded.
		recordPoiView(tree, top);

		StringBuffer buffer = new StringBuffer();
		buffer.append("<!doctype html>\n");
		buffer.append("<html lang=\"fr\">\n");
		buffer.append("<head>\n");
		buffer.append("<meta charset=\"UTF-8\">\n");
		buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(pc.resolve("/css/reset.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");
		buffer.append("<link type=\"text/css\" href=\"");
		buffer.append(pc.resolve("/css/layout.min.css", true));
		buffer.append("\" rel=\"stylesheet\">\n");
		buffer.append("<script>");
		// The ready handler at the end tests hasDiapo and passes diapoDelai and hasFS. Those names
		// must exist as globals by the time it runs, whatever flags this call had.
		buffer.append(buildFlagsScriptWithAudio(hasDiapo, hasFullscreen, false));
		buffer.append("</script>\n");
		if(hasDiapo){
			buffer.append("<script>");
			buffer.append(buildSwiperThumbScript(slides, delay));
			buffer.append("</script>");
		}
		if(hasFullscreen){
			// These globals are declared in their own block before the fullscreen script is
			// appended below.
			buffer.append("<script>\n");
			buffer.append("\t\tvar swiperFull;\n");
			buffer.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			buffer.append("\t</script>");
		}
		if(hasFullscreen){
			buffer.append("<script>");
			buffer.append(buildImgFullscreenScript(fullSlides));
			buffer.append("</script>");
		}
		// With no saved position, no script is written here. The ready handler uses a typeof check
		// on hasElementToScrollTo, so it still runs cleanly in that case.
		if(hasScroll){
			buffer.append("<script>");
			buffer.append(buildScrollScript(scrollPos));
			buffer.append("</script>");
		}
		// jQuery is loaded in the head, so the $(document).ready call written at the end of the
		// body can run.
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(pc.resolve("/js/jquery.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(pc.resolve("/js/quo.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(pc.resolve("/js/idangerous.swiper.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("<script type=\"text/javascript\" src=\"");
		buffer.append(pc.resolve("/js/briravio.min.js", true));
		buffer.append("\"></script>\n");
		buffer.append("</head>\n");
		buffer.append("<body class=\"fontSize_M  pageListeDestination\">\n");
		buffer.append("<div class=\"wrapper\">\n");
		buffer.append("<div class=\"main_content\">\n");
		// The inner check repeats hasDiapo, so it always holds inside this block. The slideshow
		// header is therefore written nested inside the outer header.
		if(hasDiapo){
			buffer.append("<header>\n");
			buffer.append("<div class=\"videoguide_limousin\">\n");
			buffer.append("<img src=\"");
			buffer.append(pc.resolve(Localizer.localizePath("/images/background/fr/videoguide_limousin.png"), true));
			buffer.append("\" alt=\"\">\n");
			buffer.append("</div>\n");
			if(hasDiapo){
				buffer.append("<header>\n");
				buffer.append("<div class=\"header_wrapper\">\n");
				buffer.append("<div class=\"swiper-container\" style=\"");
				// The container's bottom padding is the percentage that scaleToSlide returns for a
				// base of 100 and these slides.
				buffer.append("padding-bottom: " + scaleToSlide(100, slides) + "%;");
				buffer.append("\">\n");
				buffer.append("<div class=\"swiper-wrapper\">\n");
				Iterator<PoiHelper.Slide> it = slides.listIterator();
				while(it.hasNext()){
					PoiHelper.Slide slide = it.next();
					buffer.append("<div class=\"swiper-slide\">\n");
					String caption = slide.legend;
					// A caption div is written only when the legend is non-null and non-empty. The
					// legend and image path are inserted as they are.
					if(caption != null && caption.length() != 0){
						buffer.append("<div class=\"swiper-legende\">");
						buffer.append(slide.legend);
						buffer.append("</div>");
					}
					buffer.append("<img src=\"");
					buffer.append(slide.imagePath);
					buffer.append("\">");
					buffer.append("</div>\n");
				}
				buffer.append("</div>\n");
				buffer.append("<div class=\"swiper-pagination\"></div>\n");
				buffer.append("<div class=\"swiper-loupe\">\n");
				// The magnifier link opens the fullscreen slideshow through a script function.
				buffer.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
				buffer.append("</a>\n");
				buffer.append("</div>\n");
				buffer.append("</div> \n");
				buffer.append("</div>\n");
				buffer.append("<div class=\"clear\"></div>\n");
				buffer.append("</header>");
			}
			buffer.append("<div class=\"clear\"></div>\n");
			buffer.append("</header>");
		}
		buffer.append("<article>\n");
		buffer.append("<div class=\"list_flex_header\">\n");
		buffer.append("<div class=\"list_flex_header_text\">");
		buffer.append(Localizer.translate("accueil.destinations"));
		buffer.append("</div>\n");
		buffer.append("</div>\n");
		buffer.append("<ul class=\"list_flex\">\n");
		if(entries != null && entries.size() != 0){
			Iterator<ListEntry> it = entries.listIterator();
			while(it.hasNext()){
				ListEntry entry = it.next();
				buffer.append("<li id=\"");
				// Each item id joins a fixed prefix and the entry id; for example, an id of 12
				// gives list_flex_element_12.
				buffer.append("list_flex_element_" + entry.id);
				buffer.append("\"");
				// The list_flex_icon class is added only for entries whose icon is not the default
				// one.
				if(!entry.iconDefault){
					buffer.append(" class=\"");
					buffer.append("list_flex_icon");
					buffer.append("\"");
				}
				buffer.append(">\n");
				buffer.append("<a href=\"");
				buffer.append(entry.link);
				buffer.append("\">\n");
				buffer.append("<div class=\"list_flex_img\">\n");
				buffer.append("<img src=\"");
				buffer.append(entry.icon);
				buffer.append("\">\n");
				buffer.append("</div>\n");
				buffer.append("<div class=\"list_flex_text_wrapper\">\n");
				buffer.append("<div class=\"list_flex_text_first_line\">");
				buffer.append(entry.title);
				buffer.append("</div>\n");
				String subtitle = entry.distance;
				// The second text line appears only when the distance string is non-null and
				// non-empty.
				if(subtitle != null && subtitle.length() != 0){
					buffer.append("<div class=\"list_flex_text_second_line\">");
					buffer.append(entry.distance);
					buffer.append("</div>");
				}
				buffer.append("</div>\n");
				buffer.append("<div class=\"list_flex_arrow\">\n");
				buffer.append("<img src=\"");
				buffer.append(pc.resolve("/images/boutons/list_flex_arrow.png", true));
				buffer.append("\">\n");
				buffer.append("<img class=\"display_none\" src=\"");
				buffer.append(pc.resolve("/images/boutons/list_flex_arrow_hover.png", true));
				buffer.append("\">\n");
				buffer.append("</div>\n");
				buffer.append("</a>\n");
				buffer.append("</li>\n");
			}
		}
		buffer.append("</ul>\n");
		buffer.append("</article>\n");
		buffer.append("</div> \n");
		// Each of the five menu items takes its class from an inherited getter. An item whose
		// check fails is still written, but as an anchor with no href.
		buffer.append("<nav class=\"main_menu\">\n");
		buffer.append("<a class=\"");
		buffer.append(getBackMenuItemClass(top));
		buffer.append("\"");
		if(hasMultipleMenuItems(top)){
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('goBack')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("</a>\n");
		buffer.append("<a class=\"");
		buffer.append(getHomeMenuItemClass(top));
		buffer.append("\"");
		// Always false on this page because of the override above.
		if(isEnabledAlways(top)){
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('getHomePage')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("</a>\n");
		buffer.append("<a class=\"");
		buffer.append(getStepsMenuItemClass(top));
		buffer.append("\"");
		if(hasStoredSelection(top)){
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('getSteps')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("</a>\n");
		buffer.append("<a class=\"");
		buffer.append(getMapMenuItemClass(top));
		buffer.append("\"");
		if(isMapEnabled(top)){
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('./getMapIFoiList')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("</a>\n");
		buffer.append("<a class=\"");
		buffer.append(getInfosMenuItemClass(top));
		buffer.append("\"");
		if(isVisibleAlways(top)){
			buffer.append(" href=\"");
			buffer.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");
			buffer.append("\"");
		}
		buffer.append(">\n");
		buffer.append("</a>\n");
		buffer.append("<div class=\"clear\"></div>\n");
		buffer.append("</nav> \n");
		// The fullscreen container is written with an empty swiper-wrapper. fullSlides only
		// reaches the page through the head script built from it.
		if(hasFullscreen){
			buffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			buffer.append("<div class=\"swiper-wrapper\"></div>\n");
			buffer.append("<div class=\"swiper-pagination\"></div>\n");
			buffer.append("<div class=\"swiper-loupe\">\n");
			buffer.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
			buffer.append("</a>\n");
			buffer.append("</div>\n");
			buffer.append("</div>");
		}
		// Closes the wrapper div and appends the ready handler. The handler disables ghost clicks,
		// starts the thumbnail slideshow when hasDiapo is set, binds the hover handlers and
		// scrolls to any saved position.
		StringBuffer page = buffer.append("</div>\n").append("<script>\n")
				.append("\t\t$(document).ready(function(){\n").append("\t\t\tpreventGhostClick(500);\n")
				.append("\t\t\tif(hasDiapo) {\n").append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n")
				.append("\t\t\t}\n").append("\t\t\tbindMainMenuHover();\n").append("\t\t\tbindLoupeHover();\n")
				.append("\t\t\tbindButtonHover();\n").append("\t\t\tbindInfoHover();\n")
				.append("\t\t\tbindListFlexHover();\n")
				.append("            if (typeof hasElementToScrollTo != \"undefined\" && hasElementToScrollTo)\n")
				.append("\t\t\t\tscrollToPos(posToScrollTo);\n").append("\t\t});\n").append("\t</script>\n")
				.append("</body>\n").append("</html>\n");
		return new NamedItem(page.toString(), r);
	}

	@Override
	public String getHomeMenuItemClass(ObjectList objects) {
		// The suffix is added with no separator, so any space before it must come from the
		// inherited value.
		return super.getHomeMenuItemClass(objects)+"main_menu_item_active";
	}

}
