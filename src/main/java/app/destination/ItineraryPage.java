/*
 * Renders the full HTML page for one itinerary and returns it as a NamedItem. create pulls its
 * collaborators from the ObjectList context: layout, settings, portal, fonts, menu flags, the
 * service provider and the route download manager. It builds the step list from either POI data or
 * simple steps and drops route steps. It computes the info labels, decodes the optional top and
 * fullscreen diaporamas, reads the route's download state, then appends the head scripts, the
 * title and info block, the action buttons, the progress bar, the step list, both popups and the
 * main menu in one pass. The selected route id read from the portal drives which buttons appear,
 * whether the steps are listed and whether the steps menu item is marked active.
 */
package app.destination;

import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.font.FontSizeSettings;
import app.init.GkdServiceProvider;
import app.layout.Layout;
import app.poi.PoiKeys;
import app.portal.PortalContext;
import app.slideshow.model.ConfigException;
import app.slideshow.model.Settings2;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.steps.StepList;
import app.poisteps.PoiStepList;
import app.simplesteps.SimpleStepList;
import app.web.Localizer;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Style;
import tree.Tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Page formatter for an itinerary; the label, slide, script and menu helpers it calls come from
 * InfoFormatter.
 */
public class ItineraryPage extends InfoFormatter
{
	/**
	 * The request must be a Tree and the context an ObjectList, or the casts below throw
	 * ClassCastException. Diaporama problems raise ConfigException with code 3 instead of
	 * producing a partial page.
	 */
	@Override
	public Response create(Request request, Resolver.Context2 context) throws ConfigException
	{
		// check args
		ObjectList objectList = (ObjectList) context;
		Tree itinerary = (Tree) request;
		
		Layout layout = objectList.findInstance(Layout.class);
		// With no layout keys the page is not built at all and the caller receives null instead of
		// a response.
		if (layout.getKeys()==null) return null;
		
		Settings2 fileHandler = objectList.findInstance(Settings2.class);
		// This resolver, taken from the settings source, resolves every static asset path below
		// (css, js, button images). The PathResolver registered directly in the object list is
		// used only to build slides.
		PathResolver resolver = (PathResolver)fileHandler.getSource();
		
		PortalContext portal = objectList.findInstance(PortalContext.class);		
		PathResolver resourceResolver = objectList.findInstance(PathResolver.class);
		
		FontSizeSettings fontSizeSettings = objectList.findInstance(FontSizeSettings.class);

        // Holds the menu's string flags; only "onresume" and "gb" are read here, to decide the
        // audio fullscreen setting.
        HashMap menu = objectList.findInstance(HashMap.class);
        GkdServiceProvider provider = objectList.findInstance(GkdServiceProvider.class);
	
		StepList steps;
		// When the portal has an enabled data source config, steps come from PoiStepList built
		// with the service provider. Otherwise a SimpleStepList is built from the same itinerary
		// id, first attribute set and session.
		if (portal.getDataSourceConfig()!=null && portal.getDataSourceConfig().isEnabled())	{
		    steps = new PoiStepList(itinerary.getId(), itinerary.getAttributes(0), portal.getSession(), provider, Integer.MAX_VALUE, false, true, null);
		} else {
		    steps = new SimpleStepList(itinerary.getId(), itinerary.getAttributes(0), portal.getSession());
		}
		//------------------------------------------
		// on retire les etapes sur les routes
		//------------------------------------------
		List stepList = new LinkedList();
		// Keeps every step for which isRouteStep is false, in the original order. Both the step
		// count label and the rendered list use this filtered array, so route steps never appear
		// or count.
		for (int i=0; i<steps.size(); i++) {
			Style itineraryStep = steps.get(i);
			if (!isRouteStep(itineraryStep, objectList))
				stepList.add(itineraryStep);
		}
		Style[] itineraryStep = (Style[]) stepList.toArray(new Style[stepList.size()]);
		
		///////////// VARIABLES DECLARATION ////////////////////////

		float posToScrollTo = getSavedScrollPosition(itinerary.getId(), objectList);
		// getSavedScrollPosition returns -1 when there is nothing to restore; any other value
		// makes the page emit the scroll script.
		boolean activateScroll = (posToScrollTo!=-1)?true:false;
		
		// The id of the currently selected route. When it equals this itinerary's id, the select
		// button is hidden, the steps header and list are shown, and the steps menu item gets its
		// active class.
		String selectedRouteId = (String) portal.getAttribute(PoiKeys.sourceKey);

		//------------------------------------------
		// liste des POI visites
		//------------------------------------------
		Map mapObjects = getMapObjects(objectList);
		
		
		// Each of these three labels is null when it should not be shown; the has flags below gate
		// both the markup and the CSS class count.
		String dur = getDurationLabel(itinerary, layout);
		String distance = getDistanceLabel(itinerary, layout);
		String depart = getInfoExtra(itinerary, layout);
		// The count comes from the filtered array, e.g. 7 steps of which 2 are route steps gives
		// "5 " followed by the translated "itineraire.steps" text.
		String stepNumber = itineraryStep.length + " " + Localizer.translate("itineraire.steps");
		
		boolean hasDur = dur!=null;
		boolean hasDistance = distance!=null;
		boolean hasDep = depart!=null;		
		// Starts at 1 because the step count block is always shown, then adds one each for
		// distance and duration.
		int infoNumber = 1;
		if (hasDistance) infoNumber++;
		if (hasDur) infoNumber++;

		// Example: duration and distance present, no departure gives "infos_itineraire
		// infos_itineraire_3 infos_itineraire_top_only"; with only the step count and a departure
		// it is "infos_itineraire infos_itineraire_1".
		String itineraireInfoClass = "infos_itineraire infos_itineraire_"+infoNumber+ (hasDep?"":" infos_itineraire_top_only");
		
		String onresume = (String)menu.get("onresume");
		// A flag counts as set only when the menu entry is a non-empty string; a missing key or ""
		// both leave it false.
		boolean resume = onresume!=null && onresume.length()!=0;

		String gb = (String)menu.get("gb");
		boolean go = gb!=null && gb.length()!=0;
		
		//-----------------------
		// AUDIO
		//-----------------------
		PoiHelper.ImageSpec audioInfo = buildImageSpec(itinerary, 3, false);
		// Audio exists only when buildImageSpec returns a spec. In resume or go mode its
		// fullscreen flag is cleared, but hasAudio still stays true for the flags script.
		boolean hasAudio = (audioInfo!=null);
		if ( hasAudio )	{
			// audio desactive en reprise ou en retour
			if ( resume || go ) audioInfo.fullscreen = false;
		}
				
		///////////// DIAPORAMAS  ////////////////////////
		//-----------------------
		// decodage diaporama
		//-----------------------
		SwfFile depDiapo = null;
		// Child node 1 holds the top diaporama; its value is the media file and its name is passed
		// to decode. A non-empty value other than "diaporama.swf" is a configuration error, unlike
		// child node 2, which is silently ignored in that case.
		Attribute ac = itinerary.getChildNode(1);
		if ( ac!=null && ac.getValue()!=null && ac.getValue().length()!=0 ) {
			String label = ac.getValue();
			if ( !label.equals("diaporama.swf") ) throw new ConfigException(3, "Fragment to display isn't a diaporama");
			depDiapo = fileHandler.getMedia(ac.getValue());
			if (!depDiapo.decode(ac.getName())) throw new ConfigException(3, "poi diaporama can't be decoded");
		}
	
		//-----------------------
		// decodage slides haut
		//-----------------------
		List vuesTop = null;
		// Slides are built only from a decoded top diaporama; without one vuesTop stays null.
		if ( depDiapo!=null ) { 
			vuesTop = PoiHelper.buildSlidesFiltered(depDiapo, resourceResolver);
		}
	
		//-----------------------
		// delai entre les diapos
		//-----------------------
		int diapoDelai = 3000;
		// The default 3000 stays for zero or one slide. getPauseDelay is consulted only when there
		// are at least two slides to rotate.
		if (vuesTop !=null && vuesTop.size()>1 ) {
			diapoDelai = getPauseDelay(depDiapo);
		}
	
		//-----------------------
		// slides en haut ?
		//-----------------------
		boolean hasTop = false;
		// A decoded diaporama whose filtered slide list is empty still yields no header section.
		if ( vuesTop!=null && vuesTop.size()>0 ) hasTop = true;
	
		//-----------------------
		// decodage liste de diapos
		//-----------------------
		SwfFile rootDiapo = null;
		List rootDiapoSlides = null;
		boolean hasFS = false;
	
		// Child node 2 is the fullscreen slide list. It is decoded only when its value is exactly
		// "diaporama.swf", and that alone turns on hasFS.
		ac = itinerary.getChildNode(2);
		if ( ac!=null && ac.getValue()!=null && ac.getValue().length()!=0 )	{
			String label = ac.getValue();
			if ( label.equals("diaporama.swf") ) {
				hasFS = true;
				rootDiapo = fileHandler.getMedia(ac.getValue());
				if ( !rootDiapo.decode(ac.getName())) throw new ConfigException(3, "list diaporama can't be decoded");
				rootDiapoSlides = PoiHelper.buildSlidesFiltered(rootDiapo, resourceResolver);
			}
		}
	
		
		/* Affichage des Popups pour les itineraires */
	
		String itineraryId = itinerary.getId();
			
		/* Nom de l'itineraire echappe pour le javascript */
		
		StringBuffer str = new StringBuffer(itinerary.getName());
		// Quotes are escaped in two passes. Replacing ' with \' directly would loop forever, since
		// the replacement still contains a quote. Each quote first becomes the placeholder, then
		// each placeholder becomes \'. For example "L'Allier" becomes "L#&!@#Allier" and then
		// "L\'Allier". Any placeholder text already present in the name is turned into \' as well.
		int index = -1;
		while ( (index=str.indexOf("'"))!=-1 ) str.replace(index, index+1, "#&!@#"); 
		while ( (index=str.indexOf("#&!@#"))!=-1 ) str.replace(index, index+5, "\\'");
		// Used only inside the single-quoted JavaScript call of the download confirmation button.
		String itiName = str.toString();
	
		IRoutesDownloadManager routesDownloadManager = objectList.findInstance(IRoutesDownloadManager.class);	
		// These two flags select among three states: not downloaded, downloaded with an update
		// available, or downloaded and current. Each state shows different buttons, scripts and a
		// different progress bar start.
		boolean itinerairedl = routesDownloadManager.isRouteDownloaded(itineraryId);
		boolean updateitinerairedl = routesDownloadManager.isRouteUpdateAvailable(itineraryId);
		String dataVolume = null;
		String popupMessage = null;	
			
		// The data volume and the download popup text are computed only for routes not yet
		// downloaded or with an update available. For other downloaded routes both stay null.
		if ( !itinerairedl || updateitinerairedl )
		{
			dataVolume = routesDownloadManager.getRouteVersion(itineraryId);
			StringBuffer message = new StringBuffer(Localizer.translate("itineraire.popupDownloadMessage"));
			int tagIndex = message.indexOf("#VOLUME#");
			if (tagIndex != -1)
			{
				// Only the first "#VOLUME#" is replaced; 8 is the length of that tag. For example
				// "Taille : #VOLUME#" with volume "12" becomes "Taille : 12".
				message.replace(tagIndex, tagIndex + 8, dataVolume);	
			}
			popupMessage = message.toString();
		}
	
		/* Fin affichage des Popups pour les itineraires */
	
		recordPoiView(itinerary, objectList);
		
		// The whole page is built into this single buffer, in document order, and returned at the
		// end.
		StringBuffer buffer = new StringBuffer();
		
		// standard html header
		buffer.append("<!doctype html>\n");					
		buffer.append("<html lang=\"fr\">\n");	
		buffer.append("<head>\n");
		// metas
		buffer.append("<meta charset=\"UTF-8\">\n");
		buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		// css
		buffer.append("<link type=\"text/css\" href=\"");buffer.append(resolver.resolve("/css/reset.min.css", true));buffer.append("\" rel=\"stylesheet\">\n");buffer.append("<link type=\"text/css\" href=\"");buffer.append(resolver.resolve("/css/layout.min.css", true));buffer.append("\" rel=\"stylesheet\">\n");
		// indicateurs diaporama, plein ecran et audio
		buffer.append("<script>");buffer.append(buildFlagsScriptWithAudio(hasTop, hasFS, hasAudio));buffer.append("</script>\n");
		// diapo thumbnail
		if ( hasTop )
		{
			buffer.append("<script>");buffer.append(buildSwiperThumbScript(vuesTop, diapoDelai));buffer.append("</script>");
		}
		
		// The swiperFull variables are declared in their own script block before the fullscreen
		// slides script that follows.
		if ( hasFS )
		{
			buffer.append("<script>\n");
			buffer.append("\t\tvar swiperFull;\n");
			buffer.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			buffer.append("\t</script>");
		}
		
		if( hasFS )
		{
			buffer.append("<script>");buffer.append(buildImgFullscreenScript(rootDiapoSlides));buffer.append("</script>");
		}
		
		// default scroll
		if ( activateScroll )
		{
			buffer.append("<script>");buffer.append(buildScrollScript(posToScrollTo));buffer.append("</script>");
		}
		
		/* Variables de la barre de progression du telechargement */
		if ( !itinerairedl )
		{
			buffer.append("<script>\n");
			buffer.append("\t\tvar interval_refresh; \n");
			buffer.append("\t\tvar current_percent_download = 0; \n");
			buffer.append("\t\tvar current_mega_download = 0; \n");
			buffer.append("\t</script>");
		}
		
		if ( !itinerairedl )
		{
			buffer.append("<script>");buffer.append(buildDownloadProgressScript(itineraryId));buffer.append("</script>");
		}
		// Always emitted, because the ready handler at the end reads
		// activate_refresh_download_progress_onstart unconditionally; it is true only when an
		// update is available.
		buffer.append("<script>");buffer.append("var activate_refresh_download_progress_onstart = " + ((updateitinerairedl)?"true":"false") +";");buffer.append("</script>\n");
		
		// js
		buffer.append("<script type=\"text/javascript\" src=\"");buffer.append(resolver.resolve("/js/jquery.min.js", true));buffer.append("\"></script>\n");buffer.append("<script type=\"text/javascript\" src=\"");buffer.append(resolver.resolve("/js/quo.min.js", true));buffer.append("\"></script>\n");buffer.append("<script type=\"text/javascript\" src=\"");buffer.append(resolver.resolve("/js/idangerous.swiper.min.js", true));buffer.append("\"></script>\n");buffer.append("<script type=\"text/javascript\" src=\"");buffer.append(resolver.resolve("/js/jquery.nicescroll.min.js", true));buffer.append("\"></script>\n");buffer.append("<script type=\"text/javascript\" src=\"");buffer.append(resolver.resolve("/js/briravio.min.js", true));buffer.append("\"></script>\n");
		// end header
		buffer.append("</head>\n");
		
		// body class
		buffer.append("<body class=\""); buffer.append((fontSizeSettings!=null) ? fontSizeSettings.getBodyClass() : "fontSize_M"); buffer.append(" pageItineraire");buffer.append("\">\n");		
		// fullpage wrapper
		buffer.append("<div class=\"wrapper\">\n");
		// main section
		buffer.append("<div class=\"main_content\">\n");
		
		//------------------------------------
		// diaporama dans le haut de page
		//------------------------------------
		if ( hasTop )
		{
			buffer.append("<header>\n");
			buffer.append("<div class=\"header_wrapper\">\n");
			// The container's bottom padding is the percentage returned by scaleToSlide for 100
			// and the top slides.
			buffer.append("<div class=\"swiper-container\" style=\"");buffer.append("padding-bottom: " + scaleToSlide(100, vuesTop) + "%;");buffer.append("\">\n");
			
				//-------------------------------------
				// itemset de diaporama
				//-------------------------------------
				buffer.append("<div class=\"swiper-wrapper\">\n");
					// slide building
					Iterator iter = vuesTop.listIterator();
					while (iter.hasNext())
					{
						PoiHelper.Slide slide = (PoiHelper.Slide)iter.next();
						buffer.append("<div class=\"swiper-slide\">\n");
							// The legend div is written only for a non-empty legend; every slide
							// always gets its image.
							if ( slide.legend!=null && slide.legend.length()!=0 ) {
								buffer.append("<div class=\"swiper-legende\">");buffer.append(slide.legend);buffer.append("</div>");
							}
							buffer.append("<img src=\"");buffer.append(slide.imagePath);buffer.append("\">");
						buffer.append("</div>\n");
					}
	
				buffer.append("</div>\n");
				//------------------------------------
				// indicator dans le diaporama haut
				//------------------------------------
				buffer.append("<div class=\"swiper-pagination\"></div>\n");
				//------------------------------------
				// loupe d'ouverture du plein ecran
				//------------------------------------
				buffer.append("<div class=\"swiper-loupe\">\n");
					// The magnifier link opens the fullscreen diaporama through
					// openDiaporamaFullscreen.
					buffer.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
					buffer.append("</a>\n");
				buffer.append("</div>\n");
			buffer.append("</div> \n");
			buffer.append("</div>\n");
			buffer.append("<div class=\"clear\"></div>\n");
			buffer.append("</header>");
		}
		//------------------------------------
		// titre de l'itineraire
		//------------------------------------
		buffer.append("<article>\n");
		buffer.append("<div class=\"article_wrapper\">\n");
		buffer.append("<div class=\"page-title-wrapper\">\n");
			buffer.append("<div class=\"page-title\">\n");
				buffer.append("<div class=\"page-title-text\">"); buffer.append(itinerary.getName()); buffer.append("</div>\n");
			buffer.append("</div>\n");
			buffer.append("<div class=\"clear\"></div>\n");	
			buffer.append("<div class=\""+ itineraireInfoClass +"\">\n");
				buffer.append("<div class=\"infos_itineraire_top\">\n");
					// The info blocks appear in a fixed order: duration, distance, then the
					// always-present step count. This matches the infoNumber computed above.
					if (hasDur) {
						buffer.append("<div>");
							buffer.append("<img src=\""); buffer.append(resolver.resolve("/images/boutons/infos_itineraire_temps.png", true)); buffer.append("\">");
							buffer.append("<span>");buffer.append(dur);buffer.append("</span>");						
						buffer.append("</div>");
					}
					if (hasDistance) {						
						buffer.append("<div>");
							buffer.append("<img src=\""); buffer.append(resolver.resolve("/images/boutons/infos_itineraire_distance.png", true)); buffer.append("\">");
							buffer.append("<span>");buffer.append(distance);buffer.append("</span>");						
						buffer.append("</div>");
					}					
					buffer.append("<div>");
						buffer.append("<img src=\""); buffer.append(resolver.resolve("/images/boutons/infos_itineraire_situer.png", true)); buffer.append("\">");
						buffer.append("<span>");buffer.append(stepNumber);buffer.append("</span>");				
					buffer.append("</div>\n");
				buffer.append("</div>\n");
				// The bottom row with the departure label is written only when getInfoExtra
				// returned a value; otherwise the top_only class was already added.
				if (hasDep) {
					buffer.append("<div class=\"infos_itineraire_bottom\">\n");
						buffer.append("<img src=\""); buffer.append(resolver.resolve("/images/boutons/infos_itineraire_depart.png", true)); buffer.append("\">\n");
						buffer.append("<span>");buffer.append(Localizer.translate("itineraire.startTitle")+"&nbsp;:&nbsp;"+depart);buffer.append("</span>\n");
					buffer.append("</div>");
				}
				
				buffer.append("<div class=\"clear\"></div>\n");
			buffer.append("</div>\n");
			buffer.append("<hr class=\"page-title-hr-dotted\">\n");
		buffer.append("</div>\n");
		
		//------------------------------------
		// button d'action
		//------------------------------------
		if (itinerairedl && (selectedRouteId == null || !selectedRouteId.equals(itinerary.getId())))
		{	
			buffer.append("<div class=\"button_line  button_line_1\">\n");	
			buffer.append("<div class=\"button_wrapper\">\n");		
			buffer.append("<a class=\"button  button_img_left\" href=\"javascript:setPopupItineraireVisibility();\">\n");			
			buffer.append("<div class=\"button_img\">\n");					
			buffer.append("<img src=\"");				
			buffer.append(resolver.resolve("/images/boutons/itineraire.png", true));
			buffer.append("\">\n");					
			buffer.append("<img class=\"display_none\" src=\"");	
			buffer.append(resolver.resolve("/images/boutons/itineraire_on.png", true));
			buffer.append("\">\n");				
			buffer.append("</div>\n");				
			buffer.append("<div class=\"button_text\">");
			buffer.append(Localizer.translate("itineraire.selectRoute"));
			buffer.append("</div>\n");				
			buffer.append("</a>\n");			
			buffer.append("</div>\n");	
			buffer.append("<div class=\"clear\"></div>\n");			
			buffer.append("</div>");
		}

		// The download button appears only when the route has never been downloaded. In that state
		// dataVolume was computed above, so the volume text is filled in.
		if (!itinerairedl && !updateitinerairedl)
		{
			buffer.append("<div class=\"button_line  button_line_1  button_line_download\">\n");
			buffer.append("<div class=\"button_wrapper\">\n");	
			buffer.append("<a class=\"button  button_img_left\" href=\"javascript:setPopupDownloadVisibility();\">\n");				
			buffer.append("<div class=\"button_img\">\n");			
			buffer.append("<img src=\"");
			buffer.append(resolver.resolve("/images/boutons/arrow_download.png", true));
			buffer.append("\">\n");				
			buffer.append("<img class=\"display_none\" src=\"");			
			buffer.append(resolver.resolve("/images/boutons/arrow_download_on.png", true));
			buffer.append("\">\n");		
			buffer.append("</div>\n");		
			buffer.append("<div class=\"button_text\">");
			buffer.append(Localizer.translate("itineraire.downloadRouteText") + "<div>" + Localizer.translate("itineraire.dataVolume") + "&nbsp;" + dataVolume + "</div>");
			buffer.append("</div>\n");		
			buffer.append("</a>\n");	
			buffer.append("</div>\n");			
			buffer.append("<div class=\"clear\"></div>\n");	
			buffer.append("</div>");
		}
		
		// PROGRESSION DU TELECHARGEMENT
		buffer.append("<div class=\"progress_download_wrapper  display_none\">\n");
			buffer.append("<div class=\"progress_download_text\">");
				buffer.append(Localizer.translate("itineraire.progressDownloadText") + "<span></span>");
			buffer.append("</div>\n");
			buffer.append("<div class=\"progress_download_bar_wrapper\">\n");
				buffer.append("<div class=\"progress_download_bar\" style=\"width: 0%\">\n");
				buffer.append("</div>\n");
			buffer.append("</div>\n");
			buffer.append("<div class=\"progress_download_value\">\n");
				buffer.append("<div class=\"progress_download_value_current\">\n");
					buffer.append("<span>");buffer.append("0");buffer.append("</span> Mo\n");				
					buffer.append("\t\t\t\t\t\t\t");
				buffer.append("</div>\n");
				buffer.append("<div class=\"progress_download_value_slash\">\n");
					buffer.append("\t\t\t\t\t\t\t/\n");
					buffer.append("\t\t\t\t\t\t\t");
				buffer.append("</div>\n");
				buffer.append("<div class=\"progress_download_value_total\">");
					buffer.append(dataVolume);
				buffer.append("</div>\n");
			buffer.append("</div>\n");
		buffer.append("</div>\n");
		
		//------------------------------------
		// Description IFOI
		//------------------------------------
		buffer.append("<p>");buffer.append(itinerary.getDescription()!=null?itinerary.getDescription():"");buffer.append("</p>\n");		
		// Closes article_wrapper, opened with the title block.
		buffer.append("</div>\n");		
		
		// The steps header and the list below share the same condition, so both appear only on the
		// page of the selected route.
		if (selectedRouteId != null && selectedRouteId.equals(itinerary.getId())) {
			buffer.append("<div id=\"list_flex_header_1\" class=\"list_flex_header\">\n");					
			buffer.append("<div class=\"list_flex_header_text\">");
			buffer.append(Localizer.translate("itineraire.theSteps"));
			buffer.append("</div>\n");					
			buffer.append("</div>");
		}
		
		if (selectedRouteId != null && selectedRouteId.equals(itinerary.getId())) {
			//------------------------------------
			// liste IFOI
			//------------------------------------
			buffer.append("<ul class=\"list_flex\">\n");
			
			// For an empty filtered step array the list element is still written, but it has no
			// items.
			if (itineraryStep.length !=0) {
				
				for (int i=0; i<itineraryStep.length; i++)	{
					
					Style p = itineraryStep[i];
					
					//------------------------------------
					// element IFOI
					//------------------------------------
					buffer.append("<li");  buffer.append(" id=\""); buffer.append("list_flex_element_"+p.getId()); buffer.append("\"");
									// A step found in the visited map gets the list_flex_visited
									// class here and the check icon below; both use the same
									// isInMap test.
									if (isInMap(p, mapObjects)) {
										buffer.append(" class=\""); buffer.append("list_flex_visited"); buffer.append("\"");
									}
									buffer.append(">\n");
									
							
									
									//------------------------------------
									// lien vers la page IFOI
									//------------------------------------
									buffer.append("<a href=\""); buffer.append(buildDetailLink(p, itinerary.getId()));buffer.append("\">\n");
							
							
									
									//------------------------------------
									// image mini du POI
									//------------------------------------
									buffer.append("<div class=\"list_flex_img\">\n");
										buffer.append("<img src=\""); 
										// getIconForInfo is called with false for every step, and
										// only its url is used.
										IconResult audioInfo2 = getIconForInfo(p, false, objectList);
										buffer.append(audioInfo2.url);
										buffer.append("\">\n");
																
										//------------------------------------
										// check de validation
										//------------------------------------			
										if (isInMap(p, mapObjects)) {
											buffer.append("<div class=\"list_flex_check\">\n");
											buffer.append("<img src=\"");
											buffer.append(resolver.resolve("/images/boutons/check.png", true));
											buffer.append("\" alt=\"\">\n");
											buffer.append("</div>");
										}
									buffer.append("</div>\n");
									
									
									
									//------------------------------------
									// information IFOI
									//------------------------------------
									buffer.append("<div class=\"list_flex_text_wrapper\">\n");
										buffer.append("<div class=\"list_flex_text_first_line\">");buffer.append(p.getName());buffer.append("</div>\n");	
										// getDownloadProgressLabel is called twice, once to test
										// for null and once to write the second line, which is
										// omitted when the label is null.
										if (getDownloadProgressLabel(p) != null) {
											 buffer.append("<div class=\"list_flex_text_second_line\">");buffer.append(getDownloadProgressLabel(p));buffer.append("</div>");
										}
								
									buffer.append("</div>\n");
									
									
									
									//------------------------------------
									// navigation sur la page IFOI
									//------------------------------------
									buffer.append("<div class=\"list_flex_arrow\">\n");
										buffer.append("<img src=\""); buffer.append(resolver.resolve("/images/boutons/list_flex_arrow.png", true));buffer.append("\">\n");
										buffer.append("<img class=\"display_none\" src=\""); buffer.append(resolver.resolve("/images/boutons/list_flex_arrow_hover.png", true));buffer.append("\">\n");
									buffer.append("</div>\n");
								buffer.append("</a>\n");
							buffer.append("</li>\n");	
					
							
							
				}
				
			}
			buffer.append("</ul>");
		}
		
			buffer.append("</article>\n");
		
		
			///////////////////////////////////////////////////////////////////////////////
			/* Affichage des Popups pour les itineraires */
			
			//--------- Popup de selection d'un itineraire --------------
			buffer.append("<div class=\"popup_bg  hidden\">\n");
			buffer.append("</div>\n");
			
			buffer.append("<div class=\"popup_wrapper  hidden\">\n");						
			buffer.append("<div class=\"popup_header\">\n");	
			// The French background path is passed through Localizer.localizePath before
			// resolving, so the header image follows the current language.
			buffer.append("<img src=\""); buffer.append(resolver.resolve(Localizer.localizePath("/images/background/fr/videoguide_limousin.png"), true));buffer.append("\" alt=\"\">\n");
			buffer.append("</div>\n");	
			buffer.append("<div class=\"popup_scroller\">\n");					
			buffer.append("<p>");
			buffer.append(Localizer.translate("itineraire.popupMessage"));
			buffer.append("</p>\n"); 				
			buffer.append("</div>\n");							
			
			/////////////////////////////////////////////	
			buffer.append("<div class=\"button_line  button_line_1  popup_button\">\n");																	
			buffer.append("<div class=\"button_wrapper\">\n"); 																					
			buffer.append("<a class=\"button  button_img_right\" href=\"");
			// Confirming the selection navigates to selectRoute with this itinerary's id through
			// jsGo.
			buffer.append("javascript:jsGo.go('selectRoute?id=" + itinerary.getId() + "')");
			buffer.append("\">\n");											
			buffer.append("<div class=\"button_text\">"); buffer.append(Localizer.translate("itineraire.popupSelect")); buffer.append("</div>\n");									
			buffer.append("<div class=\"button_img\">\n");														
			buffer.append("<img src=\""); 																			
			buffer.append(resolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
			buffer.append("\">\n");																					
			buffer.append("<img class=\"display_none\" src=\"");													
			buffer.append(resolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
			buffer.append("\">\n");																				
			buffer.append("</div>\n");																			
			buffer.append("</a>\n");																				
			buffer.append("</div>\n");																			
			buffer.append("<div class=\"clear\"></div>\n");				
			buffer.append("</div>\n");				
			
			buffer.append("</div>\n");			
			
			//--------- Popup de confirmation de téléchargement d'un itineraire --------------
			buffer.append("<div class=\"popup_download_wrapper  hidden\">\n");						
			buffer.append("<div class=\"popup_header\">\n");	
			buffer.append("<img src=\""); buffer.append(resolver.resolve(Localizer.localizePath("/images/background/fr/videoguide_limousin.png"), true));buffer.append("\" alt=\"\">\n");
			buffer.append("</div>\n");	
			buffer.append("<div class=\"popup_scroller\">\n");					
			buffer.append("<p>");
			// The download popup text is the message built earlier with the volume substituted.
			buffer.append(popupMessage);
			buffer.append("</p>\n");				
			buffer.append("</div>\n");							
			
			buffer.append("<div class=\"button_line  button_line_2  popup_button\">\n");							
			buffer.append("<div class=\"button_wrapper\">\n"); 	
									
			buffer.append("<a class=\"button  button_img_left\" href=\"javascript:closePopupDownload();\">\n");			
			buffer.append("<div class=\"button_img\">\n");					
			buffer.append("<img src=\"");				
			buffer.append(resolver.resolve("/images/boutons/toolbar_arrow_left.png", true));
			buffer.append("\">\n");					
			buffer.append("<img class=\"display_none\" src=\"");	
			buffer.append(resolver.resolve("/images/boutons/toolbar_arrow_left_on.png", true));
			buffer.append("\">\n");				
			buffer.append("</div>\n");				
			buffer.append("<div class=\"button_text\">");
			buffer.append(Localizer.translate("itineraire.popupDownloadCancel"));
			buffer.append("</div>\n");				
			buffer.append("</a>\n");			
			buffer.append("</div>\n");							
				
			buffer.append("<div class=\"button_wrapper\">\n"); 																					
			buffer.append("<a class=\"button  button_img_right\" href=\"");
			// The confirm button starts the download with the id and the quote-escaped name, then
			// calls activeDownload in the same link.
			buffer.append("javascript:routesDownloadManager.startDownload('"+itineraryId+"', '"+itiName+"');javascript:activeDownload();");
			buffer.append("\">\n");											
			buffer.append("<div class=\"button_text\">"); buffer.append(Localizer.translate("itineraire.popupDownloadOk")); buffer.append("</div>\n");									
			buffer.append("<div class=\"button_img\">\n");														
			buffer.append("<img src=\""); 																			
			buffer.append(resolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
			buffer.append("\">\n");																					
			buffer.append("<img class=\"display_none\" src=\"");													
			buffer.append(resolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
			buffer.append("\">\n");																				
			buffer.append("</div>\n");																			
			buffer.append("</a>\n");																			
			buffer.append("</div>\n");	
									
			buffer.append("<div class=\"clear\"></div>\n");																	
			buffer.append("</div>\n");				
			
			
			
			buffer.append("</div>\n");		
			
			///////////////////////////////////////////////////////////////////////////////
		
		buffer.append("</div> \n");

		
		//------------------------------------
		// main menu
		//------------------------------------
		buffer.append("<nav class=\"main_menu\">\n");				
			//------------------------------------
			// back button
			//------------------------------------
			buffer.append("<a class=\"");buffer.append(getBackMenuItemClass(objectList));buffer.append("\"");
			// Each menu anchor is always written with its class. The href is added only when its
			// condition holds, so a disabled item renders but does nothing when tapped.
			if ( hasMultipleMenuItems(objectList) )
			{
				buffer.append(" href=\"");buffer.append("javascript:jsGo.go('goBack')");buffer.append("\"");
			}
			buffer.append(">\n");
			buffer.append("</a>\n");
			//------------------------------------
			// home button
			//------------------------------------
			buffer.append("<a class=\"");buffer.append(getHomeMenuItemClass(objectList));buffer.append("\"");
			if ( isEnabledAlways(objectList) )
			{
				buffer.append(" href=\"");buffer.append("javascript:jsGo.go('getHomePage')");buffer.append("\"");
			}
			buffer.append(">\n");
			buffer.append("</a>\n");
			
			//------------------------------------
			// etapes de l'itineraire
			//------------------------------------
			buffer.append("<a class=\"");buffer.append(getStepsMenuItemClass(objectList,itinerary));buffer.append("\"");
			if ( hasStoredSelection(objectList))
			{
				buffer.append(" href=\"");buffer.append("javascript:jsGo.go('getSteps')");buffer.append("\"");
			}
			buffer.append(">\n");
			buffer.append("</a>\n");

			//------------------------------------
			// map button
			//------------------------------------
			buffer.append("<a class=\"");buffer.append(getMapMenuItemClass(objectList));buffer.append("\"");
			if ( isMapEnabled(objectList) )
			{
				buffer.append(" href=\"");buffer.append("javascript:jsGo.go('./getMapIFoiList')");buffer.append("\"");
			}
			buffer.append(">\n");
			buffer.append("</a>\n");
			
			//------------------------------------
			// audio_infos button (last item of main menu)
			//------------------------------------
			buffer.append("<a class=\"");buffer.append(getInfosMenuItemClass(objectList));buffer.append("\"");
			if ( isVisibleAlways(objectList) )
			{
				buffer.append(" href=\"");buffer.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");buffer.append("\"");
			}
			buffer.append(">\n");
			buffer.append("</a>\n");
			

		buffer.append("<div class=\"clear\"></div>\n");
		buffer.append("</nav> \n");
	
		//------------------------------------
		// diaporama pleine page
		//------------------------------------
		if ( hasFS )
		{
			// diaporama
			buffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
				buffer.append("<div class=\"swiper-wrapper\"></div>\n");
				buffer.append("<div class=\"swiper-pagination\"></div>\n");
				//------------------------------------
				// close button
				//------------------------------------
				buffer.append("<div class=\"swiper-loupe\">\n");
					buffer.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
					buffer.append("</a>\n");
				buffer.append("</div>\n");
			buffer.append("</div>");		
		}
		
		// close main bloc
		buffer.append("</div>\n");
		
		//------------------------------------
		// post responsive javascript
		//------------------------------------
		buffer.append("<script>\n");
			buffer.append("\t\t$(document).ready(function(){\t\t\n");
				buffer.append("\t\t\tpreventGhostClick(500);\n");
				//------------------------------------
				// initialisation du diaporama du haut de page
				//------------------------------------
				buffer.append("\t\t\tif(hasDiapo) {\n");
					buffer.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
				buffer.append("\t\t\t}\n");
				/////////////////////////////////////////////////////////////////////
				/* Activation du rafraichissement de la barre de progression du telechargement */
				buffer.append("\t\t\tif (activate_refresh_download_progress_onstart)\n");
				buffer.append("\t\t\t{\n");
				buffer.append("\t\t\t\t$('.progress_download_wrapper').removeClass('display_none');\n");
				buffer.append("\t\t\t\trefreshDownloadProgress();\n");
				buffer.append("\t\t\t}\n");
				/////////////////////////////////////////////////////////////////////
				//------------------------------------
				// attente du chargement des images
				//------------------------------------
				buffer.append("\t\t\tvar img_loaders = [];\n");
				buffer.append("\t\t\tvar img_collection = $('img');\n");
				buffer.append("\t\t\tfor (i = 0; i < img_collection.length; i++)\n");
				buffer.append("\t\t\t{\n");
				buffer.append("\t\t\t\timg_loaders.push(loadSprite(img_collection[i].src));\n");
				buffer.append("\t\t\t}\n");
				buffer.append("\t\t\t$.when.apply(null, img_loaders).done(function() {\n");
				buffer.append("\t\t\t\tsetPopupItineraireSize();\n");
				buffer.append("\t\t\t\tpreventNiceScrollFocus();\n");
				// The typeof guard avoids a ReferenceError when hasElementToScrollTo was never
				// defined, for example when no scroll script was emitted.
				buffer.append("                if (typeof hasElementToScrollTo != \"undefined\" && hasElementToScrollTo)\n");
				buffer.append("                    scrollToPos(posToScrollTo);\n");
				buffer.append("\t\t\t});\n");
				buffer.append("\t\t\tbindLoupeHover();\n");
				buffer.append("\t\t\tbindMainMenuHover();\n");
				buffer.append("\t\t\tbindButtonHover();\n");
				buffer.append("\t\t\tbindListFlexHover();\n");
		buffer.append("\t\t});\n");
		buffer.append("\t</script>\n");
		
		// end fullpage scope
		buffer.append("</body>\n");				
		buffer.append("</html>\n");
				
		// The finished HTML is returned together with the original request.
		return new NamedItem(buffer.toString(), request);
		
	}

    /**
     * The steps menu item class is the base class from InfoFormatter, plus "
     * main_menu_item_active" when the portal's selected route id equals this itinerary's id. For
     * example, with selected id "12" and itinerary id "12", the active suffix is appended; a null
     * selection leaves the base class unchanged.
     */
    public String getStepsMenuItemClass(ObjectList objectList,Tree itinerary)
    {
		//------------------------------------
		// recuperer la route selectionnee
		//------------------------------------
		String selectedRouteId = (String) objectList.findInstance(PortalContext.class).getAttribute(PoiKeys.sourceKey);
		boolean isActive = (selectedRouteId!=null && selectedRouteId.equals(itinerary.getId()));
    	return super.getStepsMenuItemClass(objectList) + (isActive?" main_menu_item_active":"");
    }
}
