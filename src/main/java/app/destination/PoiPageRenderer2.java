/*
 * Builds one complete HTML page for a point-of-interest node as a single string and returns it
 * wrapped in a NamedItem along with the request. The request is read as a Tree and the context as
 * an ObjectList. Settings, path resolvers, font settings and a shared flag map are taken from the
 * object list. Child nodes 1 and 2 may yield thumbnail and full-screen slide lists, child 3 an
 * audio source and child 4 a video source, and all later markup and scripts depend on those
 * results. Before any markup is built, the method may play a feedback sound and record a push
 * view, and it records a POI view on every call.
 */
package app.destination;

import app.feedback.FeedbackPlayer;
import app.file.FileRoot;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Tree;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Relies on inherited PoiHelper methods for slide decoding, script snippets, menu classes and view
 * logging; only the page layout is defined here.
 */
public class PoiPageRenderer2 extends PoiHelper {

	// Renders the POI page, using the native sound player for the audio.
	@Override
	public Response create(Request request, Context2 ctx) throws ConfigException 
	{
		// Both casts assume these concrete types; any other request or context type raises
		// ClassCastException before anything is logged or rendered.
		ObjectList ol = (ObjectList)ctx;
		Tree poiNode = (Tree)request;

		Settings2 settings = ol.findInstance(Settings2.class);
		// Settings must be present, and its source serves as the resolver for static assets (css,
		// js, buttons), while the object list's own PathResolver at the next line is used for
		// media files.
		PathResolver rootResolver = (PathResolver) settings.getSource();
		PathResolver resolver = ol.findInstance(PathResolver.class);
		FontSizeSettings font = ol.findInstance(FontSizeSettings.class);

		StringBuffer sb = new StringBuffer();
		
		String name = poiNode.getName();
		// This map is read only for state flags (onresume, pushed, gb), not for translations, and
		// it must be non-null because get is called on it without a check.
		Map localize = ol.findInstance(Map.class);
		
		// Decode the thumbnail diaporama and keep the slides that resolve
		boolean hasSlides = false;
		List slidesThumb = null;
		// Kept as the slide pause when fewer than two thumbnail slides exist.
		int diapoDelai = 3000;
		SwfFile swf = null;
		// Child 1 is processed only when its value is exactly "diaporama.swf"; any other value
		// leaves slidesThumb null and hides the header carousel. Decodability is checked against
		// the attribute's name, not its value.
		Attribute diaporama = poiNode.getChildNode(1);

		if (diaporama != null && diaporama.getValue() != null && diaporama.getValue().length() != 0 && diaporama.getValue().equals("diaporama.swf")) {
			swf = settings.getMedia(diaporama.getValue());

			// An undecodable diaporama aborts the whole page with error code 3 rather than
			// rendering without slides.
			if (!swf.canDecode(diaporama.getName())) {
				throw new ConfigException(3, "poi diaporama can't be decoded");
			}

			slidesThumb = buildSlidesFiltered(swf, resolver);
		}

		// The delay comes from the media file only when there is more than one slide. For example,
		// with one slide diapoDelai stays 3000 and hasSlides is still true.
		if (slidesThumb != null && slidesThumb.size() > 1) {
			diapoDelai = getPauseDelay(swf);
		}

		if (slidesThumb != null && slidesThumb.size() > 0) {
			hasSlides = true;
		}
        
		boolean hasSlidesFull = false;
		List slidesFull = null;
		// Reset so a media file from child 1 cannot be reused when child 2 is not a diaporama.
		swf = null;
		diaporama = poiNode.getChildNode(2);

		if (diaporama != null && diaporama.getValue() != null && diaporama.getValue().length() != 0 && diaporama.getValue().equals("diaporama.swf")) {
			swf = settings.getMedia(diaporama.getValue());

			if (!swf.canDecode(diaporama.getName())) {
				throw new ConfigException(3, "list diaporama can't be decoded");
			}
			
			slidesFull = buildSlidesFiltered(swf, resolver);
			// True only when decoding kept at least one slide; an empty list hides both
			// full-screen scripts and markup.
			hasSlidesFull = slidesFull != null && slidesFull.size() > 0;
		}

		// Push state flags stored in the shared map
		String onResumePush = (String)localize.get("onresume");
		// Each flag is true only when its key maps to a non-empty string. A non-String value would
		// fail the cast.
		boolean hasPush = onResumePush != null && onResumePush.length()!=0;
		String pushedPush = (String)localize.get("pushed");
		boolean hadPush = pushedPush != null && pushedPush.length()!=0;
		String geoProtag = (String)localize.get("gb");
		boolean hasGeoBloquage = geoProtag != null && geoProtag.length()!=0;

		// Build the sources, see if they exist
		boolean hasAudio = false;
		// The audio spec reuses the image-spec fields: image holds the audio path, fullscreen acts
		// as the autoplay switch and timeout as the autoplay delay (see the audio script below).
		// Audio counts only if the media resolver finds the path.
		ImageSpec audioDataMaybe = buildImageSpec(poiNode, 3, false);
		
		if (audioDataMaybe != null && resolver.resolve(audioDataMaybe.image, true) != null) {
			hasAudio = true;
		}

		if (hasAudio && hasPush) {
			// No audio autoplay when the page is reopened from a push
			audioDataMaybe.fullscreen = false;
		}

		boolean hasVideo = false;
		// Video from child 4 counts only when its link resolves; its autoPlay flag is turned off
		// for push reopenings and when the gb flag is set.
		TimedLink videoDataMaybe = buildTimedLink(poiNode, 4);
		
		if (videoDataMaybe  != null && resolver.resolve(videoDataMaybe.link, true) != null) {
			hasVideo = true;
		}

		if (hasVideo && (hasPush || hasGeoBloquage)) {
			videoDataMaybe.autoPlay = false;
		}

		// Play the feedback sound if we're on a fresh push (no recurring push)
		if (hadPush && !hasPush) {
			// The source is also cast to FileRoot here, so it must be both a PathResolver and a
			// FileRoot. Example: pushed="x", onresume="" plays the sound and records a push view;
			// if both are set, neither happens.
			FeedbackPlayer.playShared(((FileRoot) settings.getSource()).toAbsolutePath(settings.getDefaultSound()));
			recordPushView(poiNode, ol);
		}

		// Log the view
		recordPoiView(poiNode, ol);

    	//  *** HMTL5/CSS3 START ***
		sb.append("<!doctype html>\n");
		// The page language is fixed regardless of the Localizer texts used below.
		sb.append("<html lang=\"fr\">\n");
		sb.append("<head>\n");
		sb.append("<meta charset=\"UTF-8\">\n");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(rootResolver.resolve("/css/reset.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(rootResolver.resolve("/css/layout.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");
		sb.append("<script>");
			// The ready handler at the end of the page reads hasDiapo, hasFS, hasAudio and
			// diapoDelai as page globals, so the flag and swiper scripts are emitted in the head
			// ahead of it.
			sb.append(buildFlagsScriptWithAudio(hasSlides, hasSlidesFull, hasAudio));
		sb.append("</script>\n");
		if (hasSlides) {
			// *** SWIPER THUMB START ****
			sb.append("<script>");
				// Receives diapoDelai, so the pause chosen above reaches the thumbnail carousel.
				sb.append(buildSwiperThumbScript(slidesThumb, diapoDelai));
			sb.append("</script>");
			// *** SWIPER THUMB END ****
		}
		if (hasSlidesFull) {
		// *** SWIPER FULL START ****
			sb.append("<script>\n");
				// Globals declared before the full-screen image script so it can assign them.
				sb.append("\t\tvar swiperFull;\n");
				sb.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			sb.append("\t</script>");
		}
		if (hasSlidesFull) {
			sb.append("<script>");
				sb.append(buildImgFullscreenScript(slidesFull));
			sb.append("</script>");
		// *** SWIPER FULL END ****
		}
		if (hasAudio) {
			// *** AUDIO PLAYER COMMON CALLS START ****
			sb.append("<script>");
				// Example: fullscreen true and timeout 2000 emit autoplayAudio = true and
				// autoplayDelay = 2000; after a push, fullscreen is false, so the values are false
				// and 0. The audioUrl global is also read by pauseSound and the ready handler.
				sb.append(
					"var audioUrl='" + audioDataMaybe.image + "';" +
					"var autoplayAudio = " + (audioDataMaybe.fullscreen ? "true" : "false") + "; " +
					"var autoplayDelay = " + (audioDataMaybe.fullscreen ? audioDataMaybe.timeout : "0") + ";"
				);
			sb.append("</script>");
		}
		if (hasAudio) {
			// *** AUDIO PLAYER STOCK BEHAVIOR START ****
			sb.append("<script>\n");
				sb.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
				sb.append("\t\tvar isPlayingAudioInterval;\n");
				// Thin wrappers over the native jsSoundPlayer object. pauseSound uses the audioUrl
				// global from the previous script, not a parameter.
				sb.append("\t\tfunction initSound(audioUrl) {\n");
					sb.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
				sb.append("\t\t}\n");
				sb.append("\t\tfunction playSound() {\n");
					sb.append("\t\t\tjsSoundPlayer.play();\n");
				sb.append("\t\t}\n");
				sb.append("\t\tfunction pauseSound() {\n");
					sb.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
				sb.append("\t\t}\n");
			sb.append("\t</script>");
			// *** AUDIO PLAYER STOCK BEHAVIOR END ***
		}
		// *** JS LIBRARIES START ***
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(rootResolver.resolve("/js/jquery.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(rootResolver.resolve("/js/quo.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(rootResolver.resolve("/js/idangerous.swiper.min.js", true));
		sb.append("\"></script>\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(rootResolver.resolve("/js/briravio.min.js", true));
		sb.append("\"></script>\n");
		sb.append("</head>\n");
		// *** JS LIBRARIES END ***

		// *** HTML BODY START ***
		sb.append("<body class=\"");
		// A missing font setting falls back to fontSize_M; pagePoiLastPoint is always added.
		sb.append((font != null ? font.getBodyClass() : "fontSize_M") + " pagePoiLastPoint");
		sb.append("\">\n");
		sb.append("<div class=\"wrapper\">\n");
		sb.append("<div class=\"main_content\">\n");
		// *** HTML HEADER START ***
		if (hasSlides) {
			sb.append("<header>\n");
			sb.append("<div class=\"header_wrapper\">\n");
			// Carousel
			sb.append("<div class=\"swiper-container\" style=\""); 
			// The padding-bottom percentage comes from scaleToSlide over the thumbnail slides and
			// sets the carousel's height relative to its width.
			sb.append("padding-bottom: " + scaleToSlide(100, slidesThumb) + "%;"); 
			sb.append("\">\n");
			sb.append("<div class=\"swiper-wrapper\">\n");
			// One slide div per kept slide, in list order. The legend block is written only for a
			// non-empty legend.
			for (Iterator it = slidesThumb.listIterator(); it.hasNext();) {
				Slide slide = (Slide) it.next();
				sb.append("<div class=\"swiper-slide\">\n");
				// Legend
				if (slide.legend != null && slide.legend.length() != 0) {
					sb.append("<div class=\"swiper-legende\">");
					sb.append(slide.legend);
					sb.append("</div>");
				}
				sb.append("<img src=\"");
				sb.append(slide.imagePath);
				sb.append("\">");
				sb.append("</div>\n");
			}
			sb.append("</div>\n");
			sb.append("<div class=\"swiper-pagination\"></div>\n");
			// Loupe
			sb.append("<div class=\"swiper-loupe\">\n");
			sb.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
			sb.append("</a>\n");
			sb.append("</div>\n");
			sb.append("</div> \n");
			sb.append("</div>\n");
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</header>");
		}
		// *** HTML HEADER END ***

		// *** HTML ARTICLE START ***
		sb.append("<article>\n");
		sb.append("<div class=\"page-title-wrapper\">\n");
		sb.append("<div class=\"page-title\">\n");
		sb.append("<div class=\"page-title-text\">");
		// The node name is written as-is into the title.
		sb.append(name);
		sb.append("</div>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("<hr class=\"page-title-hr-dotted\">\n");
		sb.append("</div>\n");
		sb.append("<div class=\"button_line  button_line_2\">\n");
		// Share
		sb.append("<div class=\"button_wrapper\">\n");
		sb.append("<a class=\"button  button_img_left\" href=\"");

		// The share dialog is always opened with an empty string argument.
		sb.append("javascript:shareDialog.showAlertDialog('')");
		sb.append("\">\n");
		sb.append("<div class=\"button_img\">\n");
		sb.append("<img src=\"");
		sb.append(rootResolver.resolve("/images/boutons/toolbar_share.png", true));
		sb.append("\">\n");
		sb.append("<img class=\"display_none\" src=\"");
		sb.append(rootResolver.resolve("/images/boutons/toolbar_share_on.png", true));
		sb.append("\">\n");
		sb.append("</div>\n");
		sb.append("<div class=\"button_text\">");
		sb.append(Localizer.translate("poi.share"));
		sb.append("</div>\n");
		sb.append("</a>\n");
		sb.append("</div>\n");
		// Rate
		sb.append("<div class=\"button_wrapper\">\n");
		sb.append("<a class=\"button  button_img_left\" href=\"");

		// The rate button's href comes from getAppStoreUrl for the current object list.
		sb.append(getAppStoreUrl(ol));
		sb.append("\">\n");
		sb.append("<div class=\"button_img\">\n");
		sb.append("<img src=\"");
		sb.append(rootResolver.resolve("/images/boutons/toolbar_eval.png", true));
		sb.append("\">\n");
		sb.append("<img class=\"display_none\" src=\"");
		sb.append(rootResolver.resolve("/images/boutons/toolbar_eval_on.png", true));
		sb.append("\">\n");
		sb.append("</div>\n");
		sb.append("<div class=\"button_text\">");
		sb.append(Localizer.translate("poi.evaluate"));
		sb.append("</div>\n");
		sb.append("</a>\n");
		sb.append("</div>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n");

		// *** AUDIO PLAYER START ***
		if (hasAudio) {
			// Progress markup uses a range input from 0 to 100 in steps of 1 over a drawn bar;
			// playPausePlayerAudio is expected from the loaded scripts.
			sb.append("<div class=\"player_audio_wrapper\">\n");
			sb.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			sb.append("</a>\n");
			sb.append("<div class=\"player_audio_progress_wrapper\">\n");
			sb.append("<div class=\"player_audio_progress\">\n");
			sb.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			sb.append("<div class=\"player_audio_progressbar_total\">\n");
			sb.append("<div class=\"player_audio_progressbar_current\">\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("</div>\n");
			sb.append("</div>");
			// *** AUDIO PLAYER END ***
		}

		// *** VIDEO PLAYER START ***
		if (hasVideo) {
			// Video
			sb.append("<div class=\"button_line  button_line_1\">\n");
			sb.append("<div class=\"button_wrapper\">\n");
			if (hasVideo) {
				sb.append("<a class=\"button  button_img_left\" href=\"");

				sb.append("javascript:pv()");
				sb.append("\">\n");
				sb.append("<div class=\"button_img\">\n");
				sb.append("<img src=\"");
				sb.append(rootResolver.resolve("/images/boutons/play.png", true));
				sb.append("\">\n");
				sb.append("<img class=\"display_none\" src=\"");
				sb.append(rootResolver.resolve("/images/boutons/play_on.png", true));
				sb.append("\">\n");
				sb.append("</div>\n");
				sb.append("<div class=\"button_text\">");
				sb.append(Localizer.translate("poi.video"));
				sb.append("</div>\n");
				sb.append("</a>");
			}
			sb.append("</div>\n");
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</div>");
			// *** VIDEO PLAYER END ***
		}

		sb.append("<p>");
		// A null description yields an empty paragraph.
		sb.append((poiNode.getDescription()!=null?poiNode.getDescription():""));
		sb.append("</p>\n");
		sb.append("</article>\n");
		sb.append("</div> \n");
		// *** HTML ARTICLE END ***

		// *** HTML MAIN MENU START ***
		sb.append("<nav class=\"main_menu\">\n");
		// Each menu anchor takes its class from a helper. Back, home, steps and infos get an href
		// only when their predicate holds, otherwise the anchor has no link. The map anchor always
		// gets one.
		sb.append("<a class=\"");
		sb.append(getBackMenuItemClass(ol));
		sb.append("\"");

		if (hasMultipleMenuItems(ol)) {
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('goBack')");
			sb.append("\"");
		}

		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getHomeMenuItemClass(ol));
		sb.append("\"");

		if (isEnabledAlways(ol)) {
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('getHomePage')");
			sb.append("\"");
		}

		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getStepsMenuItemClass(ol));
		sb.append("\"");

		if (hasStoredSelection(ol)) {
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('getSteps')");
			sb.append("\"");
		}

		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getMapMenuItemClass(ol));
		sb.append("\" href=\"");
		sb.append("javascript:jsGo.go('");
		// Example: a root node with id 42 targets
		// showPoiAndItsTooltip?id=42&highlight=true&zoomType=0; any other node targets
		// ./getMapIFoiList.
		sb.append(poiNode.isRoot() 
				? "showPoiAndItsTooltip?id=" + poiNode.getId() + "&highlight=true&zoomType=0"
				: "./getMapIFoiList");
		sb.append("')");
		sb.append("\">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getInfosMenuItemClass(ol));
		sb.append("\"");

		if (isVisibleAlways(ol)) {
			sb.append(" href=\"");
			// The infos target is a fixed id, independent of this node.
			sb.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");
			sb.append("\"");
		}

		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</nav> \n");
		// *** HTML MAIN MENU END ***

		// *** SWIPER FULL MARKUP START ***
		if (hasSlidesFull) {
			// Starts with the hidden class and an empty swiper-wrapper; no slide markup is written
			// here.
			sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			sb.append("<div class=\"swiper-wrapper\"></div>\n");
			sb.append("<div class=\"swiper-pagination\"></div>\n");
			// Loupe
			sb.append("<div class=\"swiper-loupe\">\n");
			sb.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
			sb.append("</a>\n");
			sb.append("</div>\n");
			sb.append("</div>");
		// *** SWIPER FULL MARKUP END ***
		}

		// Closes the wrapper div; main_content was already closed after the article.
		sb.append("</div>\n");
		// *** HTML BODY END ***

		// *** PAGE INIT START ***
		sb.append("<script>\n");
		sb.append("\t\t$(document).ready(function(){\n");
		// Runs once the document is ready, so every earlier global and function exists by then.
		sb.append("\t\t\tpreventGhostClick(500);\n");
		// Init swipers
		sb.append("\t\t\tif(hasDiapo) {\n");
		sb.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		sb.append("\t\t\t}\n");
		// Button hovering
		sb.append("\t\t\tbindLoupeHover();\n");
		sb.append("\t\t\tbindMainMenuHover();\n");
		sb.append("\t\t\tbindButtonHover();\n");
		sb.append("\t\t\tbindButtonShareHover();\n");
		sb.append("\t\t\tif (hasAudio)\n");
		sb.append("\t\t\t{\n");
		sb.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
		sb.append("\t\t\t\tgetMousePosition();\n");
		sb.append("\t\t\t\tbindProgressbarTap();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t</script>\n");
		// *** PAGE INIT END ***


		if (hasVideo) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
				// Global read by pv(); it holds the resolved-check link, which is written
				// unescaped inside single quotes.
				sb.append("var videoToPlay='" + videoDataMaybe.link + "';");
			sb.append("</script>");
		}
		if (hasVideo) {
		// *** VIDEO START ***
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
				sb.append("\t\t\tvar isPlayingVideo = false;\n");
				// Toggles between starting and stopping playback, tracked by the page-local
				// isPlayingVideo flag.
				sb.append("\t\t\tfunction pv() { \n");
					sb.append("\t\t\t\tif (!isPlayingVideo) {\n");
						sb.append("\t\t\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
						sb.append("\t\t\t\t\tisPlayingVideo = true; \n");
					sb.append("\t\t\t\t} else {\n");
						sb.append("\t\t\t\t\tvideoPlayer.stop();\n");
						sb.append("\t\t\t\t\tisPlayingVideo = false;\n");
					sb.append("\t\t\t\t}\n");
				sb.append("\t\t\t}\n");
			sb.append("\t</script>");
		// *** VIDEO END ***
		}

		// Closes the page; the finished string is returned as a NamedItem with the original
		// request.
		sb.append("</body>\n");
		sb.append("</html>\n");

		//  *** HMTL5/CSS3 END ***

		return new NamedItem(sb.toString(), request);
	}	
}
