/*
 * Builds the complete HTML page for one point of interest as a single string and returns it
 * wrapped in a NamedItem together with the incoming request. Settings, two path resolvers,
 * optional font-size settings and a parameter map are pulled from the context list. The tree's
 * child nodes 1 to 4 (thumbnail slideshow, fullscreen slideshow, audio spec, timed video link) and
 * elements 1 to 4 (location, phone, website, email) are read into flags first. Those flags then
 * decide which script blocks, header slideshow, audio player, buttons and contact lines are
 * appended, strictly in document order. Before any markup is written, rendering may also play a
 * shared sound, record a push view, and always records a POI view.
 */
package app.destination;

import request.Request;
import app.feedback.FeedbackPlayer;
import app.file.FileRoot;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import media.SwfFile;
import resource.PathResolver;
import tree.Attribute;
import tree.Element;
import tree.Tree;

/**
 * Page renderer for POI trees; the slide, link, menu and recording helpers it calls are inherited
 * from PoiHelper.
 */
public class PoiPageRenderer extends PoiHelper
{

	public PoiPageRenderer()
	{
	}

	/**
	 * Reads every input into locals and flags first, then appends the page top to bottom into one
	 * buffer, so a ConfigException from either slideshow leaves no partial output.
	 */
	@Override
	public Response create(Request container_, Resolver.Context2 context)
		throws ConfigException
	{
		Response response;
		List slides = null;
		// Both casts assume the caller passes an ObjectList context and a Tree request; any other
		// type fails here with a ClassCastException.
		ObjectList objectlist = (ObjectList)context;
		Tree tree = (Tree)container_;
		Settings2 settings2 = objectlist.findInstance(Settings2.class);
		// The settings source resolves static assets (css, js, button images), while the resolver
		// found in the context list is used to check media paths and build slides.
		PathResolver pathresolver = (PathResolver)settings2.getSource();
		PathResolver pathresolver1 = objectlist.findInstance(PathResolver.class);
		FontSizeSettings fontsizesettings = objectlist.findInstance(FontSizeSettings.class);
		StringBuffer stringbuffer = new StringBuffer();
		String tree1 = tree.getName();
		// Parameter map read later for the "onresume", "pushed" and "gb" keys; a missing key
		// counts the same as an empty value.
		Map map = objectlist.findInstance(Map.class);
		List slides1 = null;
		SwfFile swffile = null;
		boolean isDiaporamaThumbnail = false;
		boolean isDiaporamaFullscreen = false;
		// Default slide pause in milliseconds, kept unless the thumbnail slideshow has more than
		// one slide.
		int dealy = 3000;
		// Only the exact value "diaporama.swf" loads a slideshow; any other non-empty value leaves
		// slides null, so no header slideshow is rendered.
		Attribute attribute = tree.getChildNode(1);
		if (attribute != null && attribute.getValue() != null && attribute.getValue().length() != 0) {
		if (attribute.getValue().equals("diaporama.swf")) {
		swffile = settings2.getMedia(attribute.getValue());
		// Decoding is checked against the attribute's name while the media is looked up by its
		// value; a failure throws code 3 before any sound is played or view recorded.
		if(swffile.canDecode(attribute.getName())){
		slides = PoiHelper.buildSlidesFiltered(swffile,pathresolver1);
		} else{
		throw new ConfigException(3, "poi diaporama can't be decoded");
		}
		} 
		} 
		// With a single slide nothing rotates, so 3000 stays; for example four slides take their
		// pause from getPauseDelay on the same media.
		if (slides != null && slides.size() > 1)
		dealy = getPauseDelay(swffile); 
		// True for one slide or more, so a one-slide header still renders while keeping the
		// default delay.
		isDiaporamaThumbnail = slides != null && slides.size() > 0 ? true : false;
		attribute = tree.getChildNode(2);
		// The fullscreen flag depends on the attribute value alone; if that media cannot be
		// decoded, the flag is already set but the throw below stops rendering.
		isDiaporamaFullscreen = (attribute != null && attribute.getValue() != null && attribute.getValue().length() != 0 && attribute.getValue().equals("diaporama.swf")) ? true : false;
		if (isDiaporamaFullscreen){
			SwfFile swffile1 = settings2.getMedia(attribute.getValue());
			if(swffile1.canDecode(attribute.getName())){
			slides1 = PoiHelper.buildSlidesFiltered(swffile1,pathresolver1);
			} else{
			throw new ConfigException(3, "list diaporama can't be decoded");
			}
	 } 
		String s11 = (String)map.get("onresume");
		// Each of the three flags is true only for a non-empty parameter value.
		boolean flag5 = s11 != null && s11.length() != 0 ? true : false;
		String s12 = (String)map.get("pushed");
		boolean flag6 = s12 != null && s12.length() != 0 ? true : false;
		String s13 = (String)map.get("gb");
		boolean flag7 = s13 != null && s13.length() != 0 ? true : false;
		boolean flag8 = false;
		// Audio is enabled only when child node 3 yields a spec and the context resolver resolves
		// its image path to a non-null result.
		PoiHelper.ImageSpec imagespec = buildImageSpec(tree, 3, false);
		if (imagespec != null && pathresolver1.resolve(imagespec.image, true) != null)
			flag8 = true;
		if (flag8 && flag5)
			imagespec.fullscreen = false;
		// The video button needs child node 4 to give a timed link whose link the context resolver
		// can resolve.
		TimedLink timedlink = buildTimedLink(tree, 4);
		boolean flag10 = false;
		if (timedlink != null && pathresolver1.resolve(timedlink.link, true) != null){
			flag10 = true; 
		}
		// Video autoplay is switched off on resume or when "gb" is present.
		if (flag10 && (flag5 || flag7))
			timedlink.autoPlay = false;
		// A pushed page plays the shared sound and records a push view, but not when resuming, so
		// returning to the page does not repeat them.
		if (flag6 && !flag5)
		{
			// The settings source is also cast to FileRoot here, so that one object must be both a
			// PathResolver and a FileRoot.
			String s14 = ((FileRoot)settings2.getSource()).toAbsolutePath(settings2.getDefaultSound());
			FeedbackPlayer.playShared(s14);
			recordPushView(tree, objectlist);
		}
		// s15 drives the AR button below and request drives the hidden continue button; each is
		// skipped when null.
		String s15 = getInfoFoiId(tree, map);
		PoiHelper.PageLink request = getInfoFoiRequest(tree, 30, 1, map);
		String s16 = null;
		// Elements 1 to 4 supply location, phone, website and email; each flag is set, and its
		// text kept, only when the text is non-empty.
		Element element = tree.getElement(1);
		boolean flag11 = false;
		if (element != null && element.getText() != null && element.getText().length() != 0)
		{
			flag11 = true;
			s16 = element.getText();
		}
		String s17 = null;
		element = tree.getElement(2);
		boolean flag12 = false;
		if (element != null && element.getText() != null && element.getText().length() != 0)
		{
			flag12 = true;
			s17 = element.getText();
		}
		String s18 = null;
		element = tree.getElement(3);
		boolean flag13 = false;
		if (element != null && element.getText() != null && element.getText().length() != 0)
		{
			flag13 = true;
			s18 = element.getText();
		}
		String s19 = null;
		element = tree.getElement(4);
		boolean flag14 = false;
		if (element != null && element.getText() != null && element.getText().length() != 0)
		{
			flag14 = true;
			s19 = element.getText();
		}
		// Recorded on every render that gets this far, whatever the flags.
		recordPoiView(tree, objectlist);
		stringbuffer.append("<!doctype html>\n");
		stringbuffer.append("<html lang=\"fr\">\n");
		stringbuffer.append("<head>\n");
		stringbuffer.append("<meta charset=\"UTF-8\">\n");
		stringbuffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		stringbuffer.append("<link type=\"text/css\" href=\"");
		stringbuffer.append(pathresolver.resolve("/css/reset.min.css", true));
		stringbuffer.append("\" rel=\"stylesheet\">\n");
		stringbuffer.append("<link type=\"text/css\" href=\"");
		stringbuffer.append(pathresolver.resolve("/css/layout.min.css", true));
		stringbuffer.append("\" rel=\"stylesheet\">\n");
		stringbuffer.append("<script>");
		// The ready handler near the end reads hasDiapo, diapoDelai, hasFS and hasAudio, so
		// globals with those names must exist before it runs.
		stringbuffer.append(buildFlagsScriptWithAudio(isDiaporamaThumbnail, isDiaporamaFullscreen, flag8));
		stringbuffer.append("</script>\n");
		if (isDiaporamaThumbnail)
		{
			stringbuffer.append("<script>");
			stringbuffer.append(buildSwiperThumbScript(slides, dealy));
			stringbuffer.append("</script>");
		}
		// The fullscreen globals are declared before the fullscreen script that follows.
		if (isDiaporamaFullscreen)
		{
			stringbuffer.append("<script>\n");
			stringbuffer.append("\t\tvar swiperFull;\n");
			stringbuffer.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			stringbuffer.append("\t</script>");
		}
		if (isDiaporamaFullscreen)
		{
			stringbuffer.append("<script>");
			stringbuffer.append(buildImgFullscreenScript(slides1));
			stringbuffer.append("</script>");
		}
		if (flag8)
		{
			stringbuffer.append("<script>");
			// Example: fullscreen true with timeout 5 gives "var audioUrl='…';var autoplayAudio =
			// true; var autoplayDelay = 5;"; when false the delay is "0". The Object cast lets the
			// ternary mix Integer and String.
			stringbuffer.append((new StringBuilder("var audioUrl='")).append(imagespec.image).append("';var autoplayAudio = ").append(imagespec.fullscreen ? "true" : "false").append("; var autoplayDelay = ").append(imagespec.fullscreen ? (Object) Integer.valueOf(imagespec.timeout) : "0").append(";").toString());
			stringbuffer.append("</script>");
		}
		// pauseSound reads the global audioUrl, so it depends on the block just above.
		if (flag8){
			stringbuffer.append("<script>\n");
			stringbuffer.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			stringbuffer.append("\t\tvar isPlayingAudioInterval;\n");
			stringbuffer.append("\t\tfunction initSound(audioUrl) {\n");
			stringbuffer.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
			stringbuffer.append("\t\t}\n");
			stringbuffer.append("\t\tfunction playSound() {\n");
			stringbuffer.append("\t\t\tjsSoundPlayer.play();\n");
			stringbuffer.append("\t\t}\n");
			stringbuffer.append("\t\tfunction pauseSound() {\n");
			stringbuffer.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
			stringbuffer.append("\t\t}\n");
			stringbuffer.append("\t</script>");
		}
		// The libraries load after the inline blocks, which only declare variables and functions;
		// jQuery is used only in the ready handler written at the end of the body.
		stringbuffer.append("<script type=\"text/javascript\" src=\"");
		stringbuffer.append(pathresolver.resolve("/js/jquery.min.js", true));
		stringbuffer.append("\"></script>\n");
		stringbuffer.append("<script type=\"text/javascript\" src=\"");
		stringbuffer.append(pathresolver.resolve("/js/quo.min.js", true));
		stringbuffer.append("\"></script>\n");
		stringbuffer.append("<script type=\"text/javascript\" src=\"");
		stringbuffer.append(pathresolver.resolve("/js/idangerous.swiper.min.js", true));
		stringbuffer.append("\"></script>\n");
		stringbuffer.append("<script type=\"text/javascript\" src=\"");
		stringbuffer.append(pathresolver.resolve("/js/briravio.min.js", true));
		stringbuffer.append("\"></script>\n");
		stringbuffer.append("</head>\n");
		stringbuffer.append("<body class=\"");
		// Falls back to "fontSize_M" when no font settings are present, giving for example
		// class="fontSize_M pagePoi".
		stringbuffer.append((new StringBuilder(String.valueOf(fontsizesettings != null ? fontsizesettings.getBodyClass() : "fontSize_M"))).append(" pagePoi").toString());
		stringbuffer.append("\">\n");
		stringbuffer.append("<div class=\"wrapper\">\n");
		stringbuffer.append("<div class=\"main_content\">\n");
		if (isDiaporamaThumbnail){
		
			stringbuffer.append("<header>\n");
			stringbuffer.append("<div class=\"header_wrapper\">\n");
			stringbuffer.append("<div class=\"swiper-container\" style=\"");
			// Vertical padding as a percentage of width sizes the container from scaleToSlide's
			// result for the slide list.
			stringbuffer.append("padding-bottom: "+scaleToSlide(100,slides)+"%;");
			stringbuffer.append("\">\n");
			stringbuffer.append("<div class=\"swiper-wrapper\">\n");
			String legend;
			// The update clause closes each slide div after its body, so every opened slide div is
			// closed.
			for (Iterator listiterator = slides.listIterator(); listiterator.hasNext(); 
				stringbuffer.append("</div>\n"))
			{
				PoiHelper.Slide slide = (PoiHelper.Slide)listiterator.next();
				stringbuffer.append("<div class=\"swiper-slide\">\n");
				
				legend = slide.legend;
				// The legend div is written only for a non-empty legend; otherwise the slide holds
				// just the image.
				if(legend!= null && legend.length()!=0){
					stringbuffer.append("<div class=\"swiper-legende\">");
					stringbuffer.append(slide.legend);
					stringbuffer.append("</div>");
				}
				stringbuffer.append("<img src=\"");
				stringbuffer.append(slide.imagePath);
				stringbuffer.append("\">");
			}
			
			stringbuffer.append("</div>\n");
			stringbuffer.append("<div class=\"swiper-pagination\"></div>\n");
			stringbuffer.append("<div class=\"swiper-loupe\">\n");
			stringbuffer.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
			stringbuffer.append("</a>\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("</div> \n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("<div class=\"clear\"></div>\n");
			stringbuffer.append("</header>");
		}
		stringbuffer.append("<article>\n");
		stringbuffer.append("<div class=\"page-title-wrapper\">\n");
		stringbuffer.append("<div class=\"page-title\">\n");
		stringbuffer.append("<div class=\"page-title-text\">");
		stringbuffer.append(tree1);
		stringbuffer.append("</div>\n");
		stringbuffer.append("<div class=\"page-title-align-fix\"></div>\n");
		stringbuffer.append("</div>\n");
		stringbuffer.append("<a class=\"button_share\" href=\"");
		// The tree id is embedded in the share call, so the dialog is tied to this POI.
		stringbuffer.append("javascript:shareDialog.showAlertDialog('" + tree.getId() + "')");
		stringbuffer.append("\"></a>\n");
		stringbuffer.append("<div class=\"clear\"></div>\n");
		stringbuffer.append("<hr class=\"page-title-hr-dotted\">\n");
		stringbuffer.append("</div>\n");
		// Player markup appears only when the audio path resolved; the script blocks and ready
		// handler use the same flag.
		if (flag8)
		{
			stringbuffer.append("<div class=\"player_audio_wrapper\">\n");
			stringbuffer.append("<a class=\"player_audio_button ");
			stringbuffer.append(" player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			stringbuffer.append("</a>\n");
			stringbuffer.append("<div class=\"player_audio_progress_wrapper\">\n");
			stringbuffer.append("<div class=\"player_audio_progress\">\n");
			stringbuffer.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			stringbuffer.append("<div class=\"player_audio_progressbar_total\">\n");
			stringbuffer.append("<div class=\"player_audio_progressbar_current\">\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("</div>");
		}
		// The video button calls pv(), which is defined in a script block written at the end of
		// the body.
		if (flag10)
		{
			stringbuffer.append("<div class=\"button_line  button_line_1\">\n");
			stringbuffer.append("<div class=\"button_wrapper\">\n");
			if (flag10)
			{
				stringbuffer.append("<a class=\"button ");
				stringbuffer.append(" button_img_left\" href=\"");
				stringbuffer.append("javascript:pv()");
				stringbuffer.append("\">\n");
				stringbuffer.append("<div class=\"button_img\">\n");
				stringbuffer.append("<img src=\"");
				stringbuffer.append(pathresolver.resolve("/images/boutons/play.png", true));
				stringbuffer.append("\">\n");
				stringbuffer.append("<img class=\"display_none\" src=\"");
				stringbuffer.append(pathresolver.resolve("/images/boutons/play_on.png", true));
				stringbuffer.append("\">\n");
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"button_text\">");
				stringbuffer.append(Localizer.translate("poi.video"));
				stringbuffer.append("</div>\n");
				stringbuffer.append("</a>");
			}
			stringbuffer.append("</div>\n");
			stringbuffer.append("<div class=\"clear\"></div>\n");
			stringbuffer.append("</div>");
		}
		// The id is appended unchanged to the getInfoFoi query string.
		if (s15 != null)
		{
			stringbuffer.append("<div class=\"button_line  button_line_1\">\n");
			stringbuffer.append("<div class=\"button_wrapper\">\n");
			stringbuffer.append("<a class=\"button ");
			stringbuffer.append(" button_img_left\" href=\"");
			stringbuffer.append("javascript:jsGo.go('getInfoFoi?id=" + s15 + "')");
			stringbuffer.append("\">\n");
			stringbuffer.append("<div class=\"button_img\">\n");
			stringbuffer.append("<img src=\"");
			stringbuffer.append(pathresolver.resolve("/images/boutons/ra.png", true));
			stringbuffer.append("\">\n");
			stringbuffer.append("<img class=\"display_none\" src=\"");
			stringbuffer.append(pathresolver.resolve("/images/boutons/ra_on.png", true));
			stringbuffer.append("\">\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("<div class=\"button_text\">");
			stringbuffer.append(Localizer.translate("poi.launchRa"));
			stringbuffer.append("</div>\n");
			stringbuffer.append("</a>\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("<div class=\"clear\"></div>\n");
			stringbuffer.append("</div>");
		}
		stringbuffer.append("<p>");
		// A missing description still yields an empty paragraph so the layout stays the same.
		stringbuffer.append(tree.getDescription() != null ? tree.getDescription() : "");
		stringbuffer.append("</p>\n");
		// The contact block is written only if at least one of the four fields has text.
		if (flag11 || flag12 || flag13 || flag14)
		{
			stringbuffer.append("<div class=\"bloc_coordonnes\">\n");
			if (flag11)
			{
				stringbuffer.append("<div class=\"bloc_coordonnes_line  bloc_coordonnes_location\">\n");
				stringbuffer.append("<div class=\"coordonnes_title\">");
				stringbuffer.append(Localizer.translate("poi.location"));
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"coordonnes_content\">");
				stringbuffer.append(s16);
				stringbuffer.append("</div>\n");
				stringbuffer.append("</div>");
			}
			if (flag12)
			{
				stringbuffer.append("<div class=\"bloc_coordonnes_line  bloc_coordonnes_phone\">\n");
				stringbuffer.append("<a href=\"");
				// Only the tel: target goes through toUrlSlug; the visible text keeps the
				// original number.
				stringbuffer.append("tel:" + toUrlSlug(s17));
				stringbuffer.append("\">\n");
				stringbuffer.append("<div class=\"coordonnes_title\">");
				stringbuffer.append(Localizer.translate("poi.phone"));
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"coordonnes_content\">");
				stringbuffer.append(s17);
				stringbuffer.append("</div>\n");
				stringbuffer.append("</a>\n");
				stringbuffer.append("</div>");
			}
			if (flag13)
			{
				stringbuffer.append("<div class=\"bloc_coordonnes_line  bloc_coordonnes_website\">\n");
				stringbuffer.append("<a href=\"");
				// The website passes through normalizeUrl for both the link and the visible text,
				// unlike phone and email, which show the raw text.
				stringbuffer.append(normalizeUrl(s18));
				stringbuffer.append("\">\n");
				stringbuffer.append("<div class=\"coordonnes_title\">");
				stringbuffer.append(Localizer.translate("poi.website"));
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"coordonnes_content\">");
				stringbuffer.append(normalizeUrl(s18));
				stringbuffer.append("</div>\n");
				stringbuffer.append("</a>\n");
				stringbuffer.append("</div>");
			}
			if (flag14)
			{
				stringbuffer.append("<div class=\"bloc_coordonnes_line  bloc_coordonnes_mail\">\n");
				stringbuffer.append("<a href=\"");
				// Only the mailto target is passed through trimString; the visible text keeps the
				// element text unchanged.
				stringbuffer.append("mailto:" + trimString(s19));
				stringbuffer.append("\">\n");
				stringbuffer.append("<div class=\"coordonnes_title\">");
				stringbuffer.append(Localizer.translate("poi.email"));
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"coordonnes_content\">");
				stringbuffer.append(s19);
				stringbuffer.append("</div>\n");
				stringbuffer.append("</a>\n");
				stringbuffer.append("</div>");
			}
			stringbuffer.append("</div>");
		}
		// The continue button requires both a link and a non-empty url; it starts with
		// display_none, and the ready handler calls setButtonContinuePosition once the images have
		// loaded.
		if (request != null)
		{
			String s20 = request.url;
			if (s20 != null && s20.length() != 0)
			{
				stringbuffer.append("<div class=\"button_line  button_line_1  button_continue  display_none\">\n");
				stringbuffer.append("<div class=\"button_wrapper\">\n");
				stringbuffer.append("<a class=\"button ");
				stringbuffer.append(" button_img_right\" href=\"");
				stringbuffer.append("javascript:jsGo.go('" + request.url + "')");
				stringbuffer.append("\">\n");
				stringbuffer.append("<div class=\"button_text\">");
				stringbuffer.append(Localizer.translate("poi.continue"));
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"button_img\">\n");
				stringbuffer.append("<img src=\"");
				stringbuffer.append(pathresolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
				stringbuffer.append("\">\n");
				stringbuffer.append("<img class=\"display_none\" src=\"");
				stringbuffer.append(pathresolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
				stringbuffer.append("\">\n");
				stringbuffer.append("</div>\n");
				stringbuffer.append("</a>\n");
				stringbuffer.append("</div>\n");
				stringbuffer.append("<div class=\"clear\"></div>\n");
				stringbuffer.append("</div>");
			}
		}
		stringbuffer.append("</article>\n");
		stringbuffer.append("</div> \n");
		stringbuffer.append("<nav class=\"main_menu\">\n");
		stringbuffer.append("<a class=\"");
		// The back item always renders, but it gets an href only when hasMultipleMenuItems is
		// true; otherwise it is an anchor with no target.
		stringbuffer.append(getBackMenuItemClass(objectlist));
		stringbuffer.append("\"");
		if (hasMultipleMenuItems(objectlist))
		{
			stringbuffer.append(" href=\"");
			stringbuffer.append("javascript:jsGo.go('goBack')");
			stringbuffer.append("\"");
		}
		stringbuffer.append(">\n");
		stringbuffer.append("</a>\n");
		stringbuffer.append("<a class=\"");
		stringbuffer.append(getHomeMenuItemClass(objectlist));
		stringbuffer.append("\"");
		if (isEnabledAlways(objectlist))
		{
			stringbuffer.append(" href=\"");
			stringbuffer.append("javascript:jsGo.go('getHomePage')");
			stringbuffer.append("\"");
		}
		stringbuffer.append(">\n");
		stringbuffer.append("</a>\n");
		stringbuffer.append("<a class=\"");
		stringbuffer.append(getStepsMenuItemClass(objectlist));
		stringbuffer.append("\"");
		if (hasStoredSelection(objectlist))
		{
			stringbuffer.append(" href=\"");
			stringbuffer.append("javascript:jsGo.go('getSteps')");
			stringbuffer.append("\"");
		}
		stringbuffer.append(">\n");
		stringbuffer.append("</a>\n");
		stringbuffer.append("<a class=\"");
		stringbuffer.append(getMapMenuItemClass(objectlist));
		stringbuffer.append("\" href=\"");
		// The map item always links: for a root tree with id 42 it goes to
		// "showPoiAndItsTooltip?id=42&highlight=true&zoomType=0", otherwise to "./getMapIFoiList".
		stringbuffer.append((new StringBuilder("javascript:jsGo.go('")).append(tree.isRoot() ? "showPoiAndItsTooltip?id="+tree.getId()+"&highlight=true&zoomType=0" : "./getMapIFoiList").append("')").toString());
		stringbuffer.append("\">\n");
		stringbuffer.append("</a>\n");
		stringbuffer.append("<a class=\"");
		stringbuffer.append(getInfosMenuItemClass(objectlist));
		stringbuffer.append("\"");
		// The infos item links to a fixed infos id only when isVisibleAlways holds.
		if (isVisibleAlways(objectlist))
		{
			stringbuffer.append(" href=\"");
			stringbuffer.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");
			stringbuffer.append("\"");
		}
		stringbuffer.append(">\n");
		stringbuffer.append("</a>\n");
		stringbuffer.append("<div class=\"clear\"></div>\n");
		stringbuffer.append("</nav> \n");
		// The fullscreen container is emitted hidden, with an empty wrapper, and the close link
		// sits in its loupe.
		if (isDiaporamaFullscreen)
		{
			stringbuffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			stringbuffer.append("<div class=\"swiper-wrapper\"></div>\n");
			stringbuffer.append("<div class=\"swiper-pagination\"></div>\n");
			stringbuffer.append("<div class=\"swiper-loupe\">\n");
			stringbuffer.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
			stringbuffer.append("</a>\n");
			stringbuffer.append("</div>\n");
			stringbuffer.append("</div>");
		}
		stringbuffer.append("</div>\n");
		// On ready, the thumbnail slideshow is started, then a loadSprite deferred is collected
		// for every img. Positioning the continue button waits for all of them, because image
		// heights change the layout. Audio setup runs last.
		stringbuffer.append("<script>\n");
		stringbuffer.append("\t\t$(document).ready(function(){\n");
		stringbuffer.append("\t\t\tpreventGhostClick(500);\n");
		stringbuffer.append("\t\t\tif(hasDiapo) {\n");
		stringbuffer.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		stringbuffer.append("\t\t\t}\n");
		stringbuffer.append("\t\t\tvar img_loaders = [];\n");
		stringbuffer.append("\t\t\tvar img_collection = $('img');\n");
		stringbuffer.append("\t\t\tfor (i = 0; i < img_collection.length; i++)\n");
		stringbuffer.append("\t\t\t{\n");
		stringbuffer.append("\t\t\t\timg_loaders.push(loadSprite(img_collection[i].src));\n");
		stringbuffer.append("\t\t\t}\n");
		stringbuffer.append("\t\t\t$.when.apply(null, img_loaders).done(function() {\n");
		stringbuffer.append("\t\t\t\tsetButtonContinuePosition();\n");
		stringbuffer.append("\t\t\t});\n");
		stringbuffer.append("\t\t\tbindLoupeHover();\n");
		stringbuffer.append("\t\t\tbindMainMenuHover();\n");
		stringbuffer.append("\t\t\tbindButtonHover();\n");
		stringbuffer.append("\t\t\tbindButtonShareHover();\n");
		stringbuffer.append("\t\t\tif (hasAudio)\n");
		stringbuffer.append("\t\t\t{\n");
		stringbuffer.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
		stringbuffer.append("\t\t\t\tgetMousePosition();\n");
		stringbuffer.append("\t\t\t\tbindProgressbarTap();\n");
		stringbuffer.append("\t\t\t}\n");
		stringbuffer.append("\t\t});\n");
		stringbuffer.append("\t</script>\n");
		// videoToPlay is assigned before pv is defined, and pv reads it on each click.
		if (flag10)
		{
			stringbuffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			stringbuffer.append("var videoToPlay='"+timedlink.link+"';");
			stringbuffer.append("</script>");
			}
		if (flag10)
		{
			// pv toggles between starting videoToPlay and stopping playback, tracking the state in
			// isPlayingVideo.
			stringbuffer.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			stringbuffer.append("\t\t\tvar isPlayingVideo = false;\n");
			stringbuffer.append("\t\t\tfunction pv() { \n");
			stringbuffer.append("\t\t\t\tif (!isPlayingVideo) {\n");
			stringbuffer.append("\t\t\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
			stringbuffer.append("\t\t\t\t\tisPlayingVideo = true; \n");
			stringbuffer.append("\t\t\t\t} else {\n");
			stringbuffer.append("\t\t\t\t\tvideoPlayer.stop();\n");
			stringbuffer.append("\t\t\t\t\tisPlayingVideo = false;\n");
			stringbuffer.append("\t\t\t\t}\n");
			stringbuffer.append("\t\t\t}\n");
			stringbuffer.append("\t</script>");
		}
		stringbuffer.append("</body>\n");
		stringbuffer.append("</html>\n");
		// The finished HTML is paired with the original request object rather than the cast tree.
		response = new NamedItem(stringbuffer.toString(),container_);
		return response;
	}

}
