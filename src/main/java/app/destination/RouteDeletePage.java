/*
 * Builds the HTML page that lists routes for deletion, where tapping an entry opens a JavaScript
 * removal dialog instead of navigating. create resolves the route node, settings and resolvers
 * from the context and optionally decodes two slideshow media, one for a thumbnail header and one
 * for fullscreen. It then takes the list entries from buildItems and appends the whole document to
 * a single StringBuffer. buildItems gets each entry's link from buildInfoLink and each second line
 * from the download manager's route directory. The ready handler at the end of the body reads
 * JavaScript variables that the head scripts emit, so the head output and that handler must stay
 * in step.
 */
package app.destination;

import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Style;
import tree.Tree;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Delete-page variant of InfoListBase that overrides how list items and their links are built and
 * supplies its own list header text.
 */
public class RouteDeletePage extends InfoListBase {

	@Override
	public List<ListEntry> buildItems(RouteItem lsNode, ObjectList objectList) {
		// Looked up once and queried for every child, to get that child's route directory.
		IRoutesDownloadManager routeDlManager = objectList.findInstance(IRoutesDownloadManager.class);
		// destinationId comes from a string map held in the context and may be null or empty,
		// which switches buildInfoLink to the single-argument dialog.
		String destinationId = ((Map<String, String>)objectList.findInstance(Map.class)).get("destinationId");
		List<ListEntry> entries = new LinkedList<ListEntry>();
		for (int i = 0 ; i < lsNode.position.size(); i++) {
			Tree child = lsNode.position.get(i);
			
			Style childStyle = child.getStyle();
			String childStyleId = child.getId();
			String ilink = buildInfoLink(childStyle, destinationId, objectList);
			IconResult icon = getIcon(child, false, objectList);
			String iicon = icon.url;
			boolean idefault = icon.defaultIcon;
			String ititle = getItemName(childStyle, objectList);
			// the route directory is shown as the entry's second line
			String idesc = routeDlManager.getRouteDirectory(childStyleId);
			// idesc becomes the entry's distance field, which create renders as the second line
			// only when it is non-empty.
			entries.add(new ListEntry(childStyleId, ilink, false, iicon, idefault, ititle, idesc));
		}

		return entries;
	}
	
  @Override
  public Response create(Request r, Context2 ctx) throws ConfigException {
	  //Get Utils
	 ObjectList objectList = (ObjectList) ctx;
	 // Resolves the route node whose position children become the list and whose links select the
	 // slideshows.
	 RouteItem lsNode = asQuizInfo(r, objectList);
	 Settings2 settings = objectList.findInstance(Settings2.class);
	 // Two resolvers are used: the settings source resolves stylesheets, scripts and button
	 // images, while the context's resolver is handed to slide building.
	 PathResolver pathResolver = (PathResolver) settings.getSource();
	 PathResolver oAndmSpecificPathResolver = objectList.findInstance(PathResolver.class);
	 FontSizeSettings fontSizeSettings = objectList.findInstance(FontSizeSettings.class);     
	 
	// diaporama settings 
	SwfFile swfSlideshowOne = null;
	// Only a primaryLink value equal to "diaporama.swf", ignoring case, builds the thumbnail
	// slideshow. Any other value leaves swfSlideshowOne null, so hasDiapo stays false and no
	// header is rendered.
	if(lsNode.primaryLink != null && lsNode.primaryLink.getValue() != null && lsNode.primaryLink.getValue().equalsIgnoreCase("diaporama.swf")) {
		swfSlideshowOne = settings.getMedia(lsNode.primaryLink.getValue());
		// The media is decoded with the link's name; a failed decode aborts the whole page with
		// ConfigException code 3 rather than rendering without a header.
		if(!swfSlideshowOne.decode(lsNode.primaryLink.getName())) {
			throw new ConfigException(3, 
					"list diaporama can't be decoded");
		}
	}
    List<Slide> listOfSlide = null;
    if(swfSlideshowOne != null){
    	 listOfSlide = PoiHelper.buildSlidesFiltered(swfSlideshowOne, oAndmSpecificPathResolver);
    }
    // Default pause of 3000 is kept unless there are at least two slides; with exactly one slide
    // getPauseDelay is never called.
    int diapoDelay = 3000;
    if(listOfSlide != null && listOfSlide.size() > 1) {
		diapoDelay = getPauseDelay(swfSlideshowOne);
	}
	// One slide is enough to render the header, for example a single slide gives hasDiapo true
	// with diapoDelay 3000.
	boolean hasDiapo = listOfSlide != null && listOfSlide.size() > 0;
	boolean hasFS = false;
	
	// diaporama fullscreen settings
	SwfFile swfSlideshowTwo = null;
	List<Slide> listOfSlideFS = null;
	// The fullscreen slideshow is checked independently of the thumbnail one, so hasFS can be true
	// while hasDiapo is false.
	if(lsNode.secondaryLink != null && lsNode.secondaryLink.getValue()!= null && lsNode.secondaryLink.getValue().equalsIgnoreCase("diaporama.swf")) {
		swfSlideshowTwo = settings.getMedia(lsNode.secondaryLink.getValue());
		if(!swfSlideshowTwo.decode(lsNode.secondaryLink.getName())) {
			throw new ConfigException(3, 
					"list diaporama can't be decoded");
		}
		listOfSlideFS = PoiHelper.buildSlidesFiltered(swfSlideshowTwo, oAndmSpecificPathResolver);
		hasFS = listOfSlideFS != null && listOfSlideFS.size() > 0;
	}
    
	String title = getLabel(lsNode, objectList); 
	
	String listTitle = getListTitle(r, objectList);
	
	StringBuffer sb = new StringBuffer();
	List<ListEntry> entries = buildItems(lsNode, objectList);
	
	// -1 means no saved scroll position
	float pos = getSavedScrollPosition(lsNode.position.getKey(), objectList);
	boolean hasElementToScrollTo = (pos != -1);
	
	sb.append("<!doctype html>\n");
	sb.append("<html lang=\"fr\">\n");
	sb.append("<head>\n");
	sb.append("<meta charset=\"UTF-8\">\n");
	sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
	sb.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
	sb.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/layout.min.css", true)).append("\" rel=\"stylesheet\">\n");
	sb.append("<script>").append(buildFlagsScript(hasDiapo, hasFS)).append("</script>\n");
	if(hasDiapo) {
		sb.append("<script>").append(buildSwiperThumbScript(listOfSlide, diapoDelay)).append("</script>");
	}
	if(hasFS) {
		// Declares the globals swiperFull and checkIfCurrentSlideIsLastSlide before the fullscreen
		// script is appended by the next block.
		sb.append("<script>\n"+							
  			"\t\tvar swiperFull;\n"+
  			"\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n"+
          "\t</script>");
	}
	if(hasFS) {
		sb.append("<script>").append(buildImgFullscreenScript(listOfSlideFS)).append("</script>");
	}
	if(hasElementToScrollTo) {
		sb.append("<script>").append(buildScrollScript(pos)).append("</script>");
	}
	// jQuery is loaded in the head, which the $(document).ready handler at the end of the body
	// depends on.
	sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/jquery.min.js", true)).append("\"></script>\n");
	sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/quo.min.js", true)).append("\"></script>\n");
	sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/idangerous.swiper.min.js", true)).append("\"></script>\n");
	sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/briravio.min.js", true)).append("\"></script>\n");
	sb.append("</head>\n");
    // Without FontSizeSettings in the context, a fixed medium font class plus the page class is
    // used.
    sb.append("<body class=\"").append(fontSizeSettings != null ? fontSizeSettings.getBodyClass() : "fontSize_M pageListeSupprimer").append("\">\n");
	sb.append("<div class=\"wrapper\">\n");
	sb.append("<div class=\"main_content\">\n");
	if(hasDiapo) {
	//<!-- HEADER --> DIAPORAMA THUMB
	sb.append("<header>\n");
	sb.append("<div class=\"header_wrapper\">\n");
	// The container's bottom padding is a percentage that scaleToSlide computes from the slide
	// list with 100 as its first argument.
	sb.append("<div class=\"swiper-container\" style=\"").append("padding-bottom: " + scaleToSlide( 100, listOfSlide) + "%;").append("\">\n");
	sb.append("<div class=\"swiper-wrapper\">\n");
	for (Iterator<Slide> iterator = listOfSlide.listIterator(); iterator.hasNext();) {
		Slide slide = iterator.next();	
		sb.append("<div class=\"swiper-slide\">\n");
		// A legend div is written only for slides whose legend is non-null and non-empty.
		if(slide.legend != null && slide.legend.length() != 0) {
			sb.append("<div class=\"swiper-legende\">").append(slide.legend).append("</div>");
		}
		sb.append("<img src=\"").append(slide.imagePath).append("\">").append("</div>\n");
	}
	sb.append("</div>\n");
	sb.append("<div class=\"swiper-pagination\"></div>\n");
	sb.append("<div class=\"swiper-loupe\">\n");
	sb.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
	sb.append("</a>\n");
	sb.append("</div>\n");
	sb.append("</div> \n");
	sb.append("</div>\n");
	sb.append("<div class=\"clear\"></div>\n");
	sb.append("</header>");
	}
	//<!-- ARTICLE LISTE -->
	sb.append("<article>\n");
	sb.append("<div class=\"article_wrapper\">\n");
	//<!-- TITLE -->
	sb.append("<div class=\"page-title-wrapper\">\n");
	sb.append("<div class=\"page-title\">\n");
	sb.append("<div class=\"page-title-text\">").append(title).append("</div>\n");
	sb.append("</div>\n");
	sb.append("<div class=\"clear\"></div>\n");
	sb.append("<hr class=\"page-title-hr-dotted\">\n");
	sb.append("</div>\n");
	// The node id is printed as a paragraph under the title only when it is non-empty.
	if(lsNode.id != null && lsNode.id.length() != 0){
		sb.append("<p>").append(lsNode.id).append("</p>");
	}
	sb.append("</div>\n");
	//<!-- LISTE -->
	//<!-- HEADER -->
	if(entries != null && entries.size() != 0) {
	sb.append("<div class=\"list_flex_header\">\n");
	sb.append("<div class=\"list_flex_header_text\">").append(listTitle).append("</div>\n");
	sb.append("</div>");
	}
	sb.append("<ul class=\"list_flex\">\n");
	//<!-- LIGNE -->
	if(entries != null && entries.size() != 0) {
		for (Iterator<ListEntry> iterator = entries.listIterator(); iterator.hasNext();) {
			ListEntry entry = iterator.next();
			sb.append("<li");
			// Entries with a non-default icon get the list_flex_icon class; default icons leave
			// the li without a class.
			if(!entry.iconDefault) {
				sb.append(" class=\"").append("list_flex_icon").append("\"");
			}
			sb.append(">\n");
			// The href is the javascript: URL from buildInfoLink, so tapping the row opens the
			// removal dialog.
			sb.append("<a href=\"").append(entry.link).append("\">\n");
			sb.append("<div class=\"list_flex_img\">\n");
			sb.append("<img src=\"").append(entry.icon).append("\">\n");
			sb.append("</div>\n");
			sb.append("<div class=\"list_flex_text_wrapper\">\n");	
			sb.append("<div class=\"list_flex_text_first_line\">").append(entry.title).append("</div>\n");
			if(entry.distance != null && entry.distance.length() != 0) {
				sb.append("<div class=\"list_flex_text_second_line\">").append(entry.distance).append("</div>");
			}
			sb.append("</div>\n");
			sb.append("<div class=\"list_flex_arrow\">\n");
			// Each row carries the delete button image plus a hover variant that starts with the
			// display_none class.
			sb.append("<img src=\"").append(pathResolver.resolve("/images/boutons/list_flex_delete.png", true)).append("\">\n");
			sb.append("<img class=\"display_none\" src=\"").append(pathResolver.resolve("/images/boutons/list_flex_delete_hover.png", true)).append("\">\n");
			sb.append("</div>\n");
			sb.append("</a>\n");
			sb.append("</li>\n");
		}
	}
	sb.append("</ul>\n");
	//<!-- FIN LISTE -->
	sb.append("</article>\n");
	//<!-- FIN ARTICLE LISTE -->	
	sb.append("</div> \n");
	//<!-- NAVIGATION -->
	sb.append("<nav class=\"main_menu\">\n");
	//<!-- RETOUR -->
	sb.append("<a class=\"").append(getBackMenuItemClass(objectList)).append("\"");
	// Each menu anchor is always emitted with its class, but gets an href only when its condition
	// holds; otherwise it is inert.
	if(hasMultipleMenuItems(objectList)) {
		sb.append(" href=\"").append("javascript:jsGo.go('goBack')").append("\"");			
	}	
	sb.append(">\n");		
	sb.append("</a>\n"); 
	//<!-- HOME -->
	sb.append("<a class=\"").append(getHomeMenuItemClass(objectList)).append("\"");
	if(isEnabledAlways(objectList)) {
		sb.append(" href=\"").append("javascript:jsGo.go('getHomePage')").append("\"");	
	}
	sb.append(">\n");
	sb.append("</a>\n");
	//<!-- ETAPES -->
	sb.append("<a class=\"").append(getStepsMenuItemClass(objectList)).append("\"");
	if(hasStoredSelection(objectList)) {
		sb.append(" href=\"").append("javascript:jsGo.go('getSteps')").append("\"");	
	}	
	sb.append(">\n");
	sb.append("</a>\n");
	//<!-- CARTE -->
	sb.append("<a class=\"").append(getMapMenuItemClass(objectList)).append("\"");
	if(isMapEnabled(objectList)) {
		sb.append(" href=\"").append("javascript:jsGo.go('./getMapIFoiList')").append("\"");		
	}	
	sb.append(">\n");
	sb.append("</a>\n");
	//<!-- INFOS -->
	sb.append("<a class=\"").append(getInfosMenuItemClass(objectList)).append("\"");
	if(isVisibleAlways(objectList)) {
		// The infos target is a fixed info page id with infosActive=1.
		sb.append(" href=\"").append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')").append("\"");		
	}
	sb.append(">\n");
	sb.append("</a>\n");
	sb.append("<div class=\"clear\"></div>\n");
	sb.append("</nav> \n");
	//<!-- END NAVIGATION -->
	//<!-- DIAPORAMA -->
	if(hasFS) {
	// The fullscreen wrapper is written empty; the slides of listOfSlideFS reach the page only
	// through buildImgFullscreenScript.
	sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
	sb.append("<div class=\"swiper-wrapper\"></div>\n");
	sb.append("<div class=\"swiper-pagination\"></div>\n");
	sb.append("<div class=\"swiper-loupe\">\n");
	sb.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
	sb.append("</a>\n");
	sb.append("</div>\n");
	sb.append("</div>");
	}	
	sb.append("</div>\n");
	sb.append("<script>\n");
	sb.append("\t\t$(document).ready(function(){\n");
	sb.append("\t\t\tpreventGhostClick(500);\n");	  	

	// This condition is evaluated in the browser against the hasDiapo variable, not the Java flag.
	sb.append("\t\t\tif(hasDiapo) {\n");
	sb.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
	sb.append("\t\t\t}\n");
	
	sb.append("\t\t\tbindLoupeHover();\n");
	sb.append("\t\t\tbindMainMenuHover();\n");
	sb.append("\t\t\tbindButtonHover();\n");
	sb.append("\t\t\tbindListFlexHover();\n");
	// The typeof guard stops the handler from throwing a ReferenceError when no script on the page
	// declares hasElementToScrollTo.
	sb.append("            if (typeof hasElementToScrollTo != \"undefined\" && hasElementToScrollTo)\n"); 
	sb.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
	sb.append("\t\t});\n"); 
	sb.append("\t</script>\n");
	sb.append("</body>\n");
	sb.append("</html>\n");

    // The finished HTML string is returned wrapped together with the originating request.
    return new NamedItem(sb.toString(), r);
  }
  
  @Override
  public String buildInfoLink(Style childStyle, String destinationId, ObjectList objectList) {
		// A non-empty destinationId selects the destination variant; for example, a child id r1
		// and destination d7 give showAlertDialogForDestination('r1','d7'), while null or "" gives
		// showAlertDialog('r1').
		if(destinationId != null && destinationId.length() != 0) {
		    return "javascript:routeRemoveDialog.showAlertDialogForDestination('"+childStyle.getId()+"','"+destinationId+"')";
		} else {
		    return "javascript:routeRemoveDialog.showAlertDialog('"+childStyle.getId()+"')";
		}
	}
  
  public String getListTitle(Request r, ObjectList objectList) {
	// The title is a fixed localization key, so the request and context arguments do not affect
	// it.
	return Localizer.translate("liste_supprimer.listTitle");
  }
}
