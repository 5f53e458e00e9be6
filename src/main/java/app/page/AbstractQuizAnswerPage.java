/*
 * Builds the whole HTML document for a quiz answer page and returns it, together with the request,
 * wrapped in a NamedItem. create reads the submitted answer from the parameter map in the resolver
 * context and scores it with helpers inherited from PoiNavigation or supplied by subclasses. The
 * score picks three things: which child attributes hold the thumbnail and fullscreen slideshows,
 * which attribute feeds the entry list, and which element gives the description text. It then
 * decodes up to two slideshow media files and derives inline scripts from the slides and entries.
 * Head, header, answer banner, entry list, bottom buttons, four-item menu and startup script are
 * then written in one pass into a single buffer.
 */
package app.page;

import app.broker.Broker;
import app.portal.PortalContext;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import app.history.HistoryStore;
import query.ListQuery;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Node;
import tree.Tree;

/**
 * Declares no fields of its own; the only instance state create writes is the inherited
 * flagLoaded.
 */
public abstract class AbstractQuizAnswerPage extends PoiNavigation {
	
	/**
	 * Preconditions: resolverContext must be an ObjectList and request must be a Tree, or the
	 * casts throw ClassCastException. Throws ConfigException with code 3 when either slideshow
	 * media file fails its decode check.
	 */
	@Override
	public Response create(Request request, Resolver.Context2 resolverContext) throws ConfigException {
		final ObjectList context = ((ObjectList) resolverContext);
		final Broker broker = context.findInstance(PortalContext.class).getSession();
		// A missing answer key leaves str null, and that null is passed unchanged to both scoring
		// methods.
		final Map<String,Object> params = context.findInstance(Map.class);
		final String str = (String) params.get("answer");
		// quiz
		final Tree quiz = (Tree) request;
		// answer
		final String answer = str;
		// good
		final int goodScore = getGoodAnswerScore(answer);
		// The quiz description is the default text; it is replaced on a correct answer or when the
		// bad score is 1 or 2.
		String title = quiz.getDescription();
		// quiz steps
		ListQuery quizSteps = null;
		// question
		final String question = getQuizQuestion(quiz, context);
		
		// Both branches below assign next and sub, so these initial zeros are always overwritten
		// before use.
		int next = 0;
		int sub = 0;
		// Only a good score of exactly 1 counts as correct; any other value, expected or not, goes
		// to the bad-answer scoring.
		if (goodScore == 1) {
			next = getImageTypeIndex();
			sub = getPoiTypeIndex();
			// On a correct answer, entries come from the attribute at the audio-type index and the
			// description from the element at the video-type index.
			quizSteps = new ListQuery(quiz.getId(), quiz.getAttribute(getAudioTypeIndex()), broker);
			title = quiz.getElement(getVideoTypeIndex()).getText();
		} else {
			// The bad score sets the slideshow indices for every value, but only 1 and 2 choose an
			// entry source and description; for any other value quizSteps stays null and title
			// keeps the quiz description.
			final int nextScore = getBadAnswerScore(answer);
			next = getSubNextIndex(nextScore);
			sub = getSubIndex(nextScore);
			// Score 2 prefers the score-index attribute and falls back to the result-index
			// attribute when the first is missing or its query has size 0. Example: an empty first
			// list triggers the second query, which replaces it only if the result-index attribute
			// exists.
			if (nextScore == 2) {
				Node attributeURI = quiz.getAttribute(getQuizScoreIndex());
				if (attributeURI != null) {
					quizSteps = new ListQuery(quiz.getId(), attributeURI, broker);
				}
				if (quizSteps == null || quizSteps.size() == 0) {
					attributeURI = quiz.getAttribute(getQuizResultIndex());
					if (attributeURI != null) {
						quizSteps = new ListQuery(quiz.getId(), attributeURI, broker);
					}
				}
				// Falls back from the step-index element to the type-index element when the first
				// text is null or empty.
				title = quiz.getElement(getQuizStepIndex()).getText();
				if (title == null || title.length() == 0) {
					title = quiz.getElement(getQuizTypeIndex()).getText();
				}
			}
			// Score 1 uses only the result-index attribute; if it is missing, quizSteps stays
			// null.
			if (nextScore == 1) {
				Node attributeURI = quiz.getAttribute(getQuizResultIndex());
				if (attributeURI != null) {
					quizSteps = new ListQuery(quiz.getId(), attributeURI, broker);
				}
				title = quiz.getElement(getQuizTypeIndex()).getText();
			}
		}
		
		// Read only after scoring because the indices depend on the branch taken; a null child
		// means no slideshow for that slot.
		final Attribute attribute = quiz.getChildNode(next);
		final Attribute attribute1 = quiz.getChildNode(sub);
		// quizSteps reaches this call as null when the chosen attribute is missing or the bad
		// score is neither 1 nor 2.
		final List<PoiListRenderer.Entry> entries = getEntries(quizSteps, context);
		// Written after the entries are built and before the navigation URLs are fetched.
		this.flagLoaded = true;
		// Used later as a pair, index 0 the target URL and index 1 the button label; null
		// suppresses the continue button.
		final String[] navigation = getNavigationUrls(quiz);
		// AUDIO
		final boolean hasAudio = hasAudio(entries);
		// VIDEO
		final boolean hasVideo = hasVideo(entries);
		
        final String name = quiz.getName();
        final String key = quiz.getId();
		
		// The settings source serves as the resolver for every css and js asset path, while the
		// separately looked-up PathResolver is handed only to slide building.
		final Settings2 settings = context.findInstance(Settings2.class);
        final PathResolver settingsPathResolver = (PathResolver) settings.getSource();
		final PathResolver pathResolver = context.findInstance(PathResolver.class);
        // May be null, in which case the body class falls back to fontSize_M.
        final FontSizeSettings fontSizeSettings = context.findInstance(FontSizeSettings.class);
		
		List<Slide> slides = null;
		SwfFile swfFile0 = null;
		// Only a non-empty value equal to the fixed media name yields a thumbnail slideshow; any
		// other value leaves slides null and skips the header slider.
		if (attribute != null && attribute.getValue() != null && attribute.getValue().length() != 0) {
			final String value = attribute.getValue();
			if (value.equals("diaporama.swf")) {
				// The file is fetched by the attribute value but checked against the attribute
				// name; a failed check aborts the whole page rather than dropping the slideshow.
				swfFile0 = settings.getMedia(attribute.getValue());
				if (!swfFile0.canDecode(attribute.getName())) {
					throw new ConfigException(3, "poi diaporama can't be decoded");
				}
				slides = Slideshow.buildSlidesLocalized(swfFile0, pathResolver);
			}
		}
		// 3000 is kept when there is at most one slide. Example: one slide gives diapoDuration
		// 3000 with diaporamaAsSlides true, while two slides take the delay from
		// getPauseDelay(swfFile0).
		int diapoDuration = 3000;
		boolean diaporamaAsSlides = false;
		if (slides != null && slides.size() > 1) {
			diapoDuration = getPauseDelay(swfFile0);
		}
		if (slides != null && slides.size() > 0) {
			diaporamaAsSlides = true;
		}
		boolean hasFullDiapo = false;
		List<Slide> fullslides = null;
		SwfFile swfFile1 = null;
		// Decoded independently of the thumbnail slideshow. hasFullDiapo becomes true once its
		// slides are built even if that list is empty, whereas the thumbnail needs at least one
		// slide.
		if (attribute1 != null && attribute1.getValue() != null && attribute1.getValue().length() != 0) {
			final String value = attribute1.getValue();
			if (value.equals("diaporama.swf")) {
				swfFile1 = settings.getMedia(attribute1.getValue());
				if (!swfFile1.canDecode(attribute1.getName())) {
					throw new ConfigException(3, "poi diaporama fs can't be decoded");
				}
				fullslides = Slideshow.buildSlidesLocalized(swfFile1, pathResolver);
				hasFullDiapo = true;
			}
		}
		
		// One buffer collects the entire document; sb is only an alias for html, so every later
		// append lands in the same buffer.
		final StringBuffer html = new StringBuffer();
		StringBuffer sb = html;
		sb.append("<!doctype html>");
		sb.append("\n");
		sb.append("<html lang=\"fr\">");
		sb.append("\n");
		sb.append("<head>");
		sb.append("\n");
		sb.append("<meta charset=\"UTF-8\">");
		sb.append("\n");
		sb.append(
				"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">");
		sb.append("\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(settingsPathResolver.resolve("/css/reset.min.css", true));
		sb.append("\" rel=\"stylesheet\">");
		sb.append("\n");
		sb.append("<link type=\"text/css\" href=\"");
		sb.append(settingsPathResolver.resolve("/css/layout.min.css", true));
		sb.append("\" rel=\"stylesheet\">");
		sb.append("\n");
		// SCRIPT
		sb.append("<script>");
		// Called unconditionally with all three feature booleans, before any of the optional data
		// scripts below.
		sb.append(buildFlagScriptWithAudio(diaporamaAsSlides, hasFullDiapo, hasAudio));
		sb.append("</script>");
		sb.append("\n");
		
		if (diaporamaAsSlides) {
			sb.append("<script>");
			sb.append(buildThumbScript(slides, diapoDuration));
			sb.append("</script>");
		}
		if (hasFullDiapo) {
			sb.append("<script>");
			sb.append(buildSwiperScript(fullslides));
			sb.append("</script>");
		}
		// The audio data script and the audio player library are two separate blocks under the
		// same condition, with the data first.
		if (hasAudio) {
			sb.append("<script>");
			sb.append(buildAudioScript(entries));
			sb.append("</script>");
		}
		if (hasAudio) {
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(settingsPathResolver.resolve("/js/briravio_audio.min.js", true));
			sb.append("\">");
			sb.append("</script>");
		}
		// The core libraries follow the inline scripts in a fixed order; the ready handler near
		// the end of the body calls jQuery loaded here.
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(settingsPathResolver.resolve("/js/jquery.min.js", true));
		sb.append("\"></script>");
		sb.append("\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(settingsPathResolver.resolve("/js/swiper.min.js", true));
		sb.append("\"></script>");
		sb.append("\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(settingsPathResolver.resolve("/js/jquery.tap.min.js", true));
		sb.append("\"></script>");
		sb.append("\n");
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(settingsPathResolver.resolve("/js/briravio.min.js", true));
		sb.append("\"></script>");
		sb.append("\n");
		sb.append("</head>");
		sb.append("\n");
		sb.append("<body id=\"id_page_quiz_answer\" class=\"");
		sb.append(fontSizeSettings != null ? fontSizeSettings.getBodyClass() : "fontSize_M");
		// The language code is lowercased into a class name; for example, a code of FR yields
		// body_fr.
		sb.append(" page_quiz_answer body_" + Localizer.getLanguageCode().toLowerCase()
				+ " body_with_bottom_button_wrapper");
		sb.append("\" ontouchstart=\"\">");
		sb.append("\n");
		sb.append("<div class=\"body_background_wrapper\">");
		sb.append("\n");
		sb.append("<div class=\"body_background\">");
		sb.append("\n");
		sb.append("</div>");
		sb.append("\n");
		sb.append("</div>");
		sb.append("\n");
		sb.append("<div class=\"wrapper\">");
		sb.append("\n");
		sb.append("<div class=\"main_content\">");
		sb.append("\n");
		sb.append("<div class=\"header_wrapper\">");
		sb.append("\n");
		// Written only when the thumbnail show has at least one slide; the container's bottom
		// padding is the percentage returned by getPercentComplete(slides).
		if (diaporamaAsSlides) {
			sb.append("<div class=\"swiper-container\" style=\"");
			sb.append("padding-bottom: " + getPercentComplete(slides) + "%;");
			sb.append("\">");
			sb.append("\n");
			sb.append("<div class=\"swiper-wrapper\">");
			sb.append("\n");
			for (final ListIterator<Slide> iterator = slides.listIterator(); iterator.hasNext();) {
				final Slide slide = iterator.next();
				sb.append("<div class=\"swiper-slide\">");
				sb.append("\n");
				final String comment = slide.legend;
				// The legend block is skipped for a null or empty legend, but the slide image is
				// always written.
				if (comment != null && comment.length() != 0) {
					sb.append("<div class=\"swiper-legende\">");
					sb.append("\n");
					sb.append("<div class=\"swiper-legende-text\">");
					sb.append(slide.legend);
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
				}
				sb.append("<img src=\"");
				sb.append(slide.imageUrl);
				sb.append("\">");
				sb.append("</div>");
				sb.append("\n");
			}
			sb.append("</div>");
			sb.append("\n");
			sb.append("<div class=\"swiper-pagination  display_none\">");
			sb.append("\n");
			sb.append("<div class=\"clear\"");
			sb.append(">");
			sb.append("</div>");
			sb.append("\n");
			sb.append("</div>");
			sb.append("\n");
			// swiper-container
			sb.append("</div>");
		}
		sb.append("<div class=\"page_title_wrapper\">");
		sb.append("\n");
		sb.append("<div class=\"page_title\">");
		// The name is written with no null or empty check.
		sb.append(name);
		sb.append("</div>");
		sb.append("\n");
		// The caption is added only when the question is non-blank after trimming.
		if (question != null && question.trim().length() != 0) {
			sb.append("<div class=\"page_caption\">");
			final String comment = question;
			sb.append(comment);
			sb.append("</div>");
		}
		sb.append("</div>");
		sb.append("\n");
		// zoom button
		sb.append(
				"<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_quiz_answer');\">");
		sb.append("\n");
		sb.append("</a>");
		sb.append("\n");
		// answer
		sb.append("<div class=\"");
		// Only goodScore 1 selects the won class and the bravo key; every other value gets the
		// lost styling and text.
		sb.append(goodScore == 1 ? "quiz_mot_wrapper quiz_mot_gagne" : "quiz_mot_wrapper quiz_mot_perdu");
		sb.append("\">");
		sb.append("\n");
		sb.append("<div class=\"quiz_mot\">");
		sb.append(Localizer.translate(goodScore == 1 ? "quiz.bravo" : "quiz.perdu"));
		sb.append("</div>");
		sb.append("\n");
		sb.append("</div>");
		sb.append("\n");
		// header wrapper
		sb.append("</div>");
		sb.append("\n");
		// POIS CONTENT
		sb.append("<div class=\"liste liste_etroite colonnes-2\">");
		sb.append("\n");
		// For a null or empty entry list the list container is still written, just with no items.
		if (entries != null && entries.size() != 0) {
			final Iterator iterator = entries.listIterator();
			while (iterator.hasNext()) {
				final PoiListRenderer.Entry entry = (PoiListRenderer.Entry) iterator.next();
				// The three subtype checks are independent ifs, so an entry of any other type
				// writes nothing.
				if (entry instanceof PoiListRenderer.PoiEntry) {
					sb.append("<a id=\"");
					// The element id is liste_item_ followed by the entry id, and the entry
					// description is appended as an extra CSS class.
					sb.append("liste_item_" + ((PoiListRenderer.PoiEntry) entry).id);
					sb.append("\" class=\"");
					sb.append("liste_item " + entry.description);
					sb.append("\" href=\"");
					final PoiListRenderer.PoiEntry entry2 = (PoiListRenderer.PoiEntry) entry;
					sb.append(entry2.url);
					sb.append("\">");
					sb.append("\n");
					sb.append("<div class=\"liste_item_highlight\">");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"icon_visited\">");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"liste_item_icone_container\">");
					sb.append("\n");
					sb.append("<div class=\"liste_item_icone\">");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"liste_item_text\">");
					sb.append("\n");
					String comment = entry2.name;
					// The text line div is omitted entirely when the entry has no name.
					if (comment != null) {
						sb.append("<div class=\"liste_item_text_line\">");
						comment = entry2.name;
						sb.append(comment);
						sb.append("</div>");
					}
					sb.append("</div>");
					sb.append("\n");
					sb.append("</a>");
				}
				if (entry instanceof PoiListRenderer.VideoEntry) {
					sb.append("<a class=\"");
					sb.append("liste_item liste_button_action_video " + entry.description);
					sb.append("\" href=\"#\" onclick=\"");
					final PoiListRenderer.VideoEntry entry2 = (PoiListRenderer.VideoEntry) entry;
					// The entry index goes straight into the click handler, so the video script
					// must use the same indexing.
					sb.append("javascript:camPlayVideo(this," + entry2.index + ");");
					sb.append("\">");
					sb.append("\n");
					sb.append("<div class=\"liste_item_highlight\">");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"icon_visited\">");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"liste_item_icone_container\">");
					sb.append("\n");
					sb.append("<div class=\"liste_item_icone\">");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"liste_item_text\">");
					sb.append("\n");
					sb.append("<div class=\"liste_item_text_line\">");
					sb.append(entry2.name);
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"icon_visited\">");
					sb.append("</div>");
					sb.append("\n");
					sb.append("</a>");
				}
				if (entry instanceof PoiListRenderer.AudioEntry) {
					sb.append("<div id=\"");
					// The container id and the play handler share the entry index. Example: index
					// 2 gives id audio_player_2 and the call playPausePlayerAudio(2).
					sb.append("audio_player_" + ((PoiListRenderer.AudioEntry) entry).index);
					sb.append("\" class=\"");
					sb.append("liste_item audio_player_container " + entry.description);
					sb.append("\">");
					sb.append("\n");
					sb.append("<div class=\"liste_item_highlight\">");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"icon_visited\">");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"audio_player_play_and_time_wrapper\">");
					sb.append("\n");
					sb.append("<div class=\"audio_player_play_button_container\">");
					sb.append("\n");
					sb.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
					final PoiListRenderer.AudioEntry entry2 = (PoiListRenderer.AudioEntry) entry;
					sb.append("javascript:playPausePlayerAudio(" + entry2.index + ");");
					sb.append("\">");
					sb.append("\n");
					sb.append("</a>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"audio_player_time_wrapper\">");
					sb.append("\n");
					sb.append("<span class=\"audio_player_time_total\">");
					sb.append("00:00");
					sb.append("</span>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"audio_player_info_container\">");
					sb.append("\n");
					sb.append("<div class=\"audio_player_title\">");
					sb.append(entry2.name);
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("<div class=\"audio_player_progressbar_wrapper\">");
					sb.append("\n");
					sb.append("<div class=\"audio_player_progressbar_total\">");
					sb.append("\n");
					sb.append("<div class=\"audio_player_progressbar_current\">");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append(
							"<input type=\"range\" class=\"audio_player_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
					sb.append("\n");
					sb.append("</div>");
				}
			}
		}
		sb.append("</div>");
		sb.append("\n");
		// Skipped when the chosen element had no text, since getText may return null in the
		// branches above.
		if (title != null) {
			sb.append("<div class=\"description\">");
			sb.append(title);
			sb.append("</div>");
		}
		// main content
		sb.append("</div>");
		sb.append("\n");
		// The bottom bar appears only when isAlternate or isActive holds; otherwise the page
		// offers neither replay nor continue.
		if (isAlternate() || isActive()) {
			sb.append("<div class=\"bottom_button_wrapper\">");
			sb.append("\n");
			sb.append("<div class=\"bottom_button_container\">");
			sb.append("\n");
			sb.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
			// Replay reloads the same quiz by id; a fresh timestamp on each render makes every
			// replay URL distinct, and noSound=1 is always appended.
			sb.append("javascript:jsGo.go('" + "getInfoFoi?id=" + quiz.getId() + "&TS="
					+ System.currentTimeMillis() + "&" + HistoryStore.HOST_PARAM + "&noSound=1" + "')");
			sb.append("\">");
			sb.append("<span>" + Localizer.translate("quiz.replay") + "</span>");
			sb.append("</a>");
			sb.append("\n");
			if (navigation != null) {
				sb.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
				sb.append("javascript:jsGo.go('" + navigation[0] + "')");
				sb.append("\">");
				sb.append("<span>" + navigation[1] + "</span>");
				sb.append("</a>");
			}
			sb.append("</div>");
			sb.append("\n");
			sb.append("</div>");
		}
		// Each of the four menu anchors gets an href only when its predicate holds; without one
		// the anchor is written as an inert item that still shows its class.
		sb.append("<nav class=\"main_menu  main_menu_4 \">");
		sb.append("\n");
		// HOME
		sb.append("<a class=\"");
		String homeClass = getMenuItemClass(context);
		sb.append(homeClass);
		sb.append("\"");
		if (isAvailable(context)) {
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('" + "getHomePage" + "')");
			sb.append("\"");
		}
		sb.append(">");
		sb.append("\n");
		sb.append("<div class=\"main_menu_item_icon\">");
		sb.append("</div>");
		sb.append("\n");
		sb.append("<span>");
		final String homeTitle = Localizer.translate("menu.home.title");
		sb.append(homeTitle);
		sb.append("</span>");
		sb.append("\n");
		sb.append("</a>");
		sb.append("\n");
		// MAP
		sb.append("<a class=\"");
		String mapClass = getMenuItemClassCurrent(context);
		sb.append(mapClass);
		sb.append("\"");
		if (isReady(context)) {
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('" + "getMapPage" + "')");
			sb.append("\"");
		}
		sb.append(">");
		sb.append("\n");
		sb.append("<div class=\"main_menu_item_icon\">");
		sb.append("</div>");
		sb.append("\n");
		sb.append("<span>");
		final String mapTitle = Localizer.translate("menu.map.title");
		sb.append(mapTitle);
		sb.append("</span>");
		sb.append("\n");
		sb.append("</a>");
		sb.append("\n");
		// STEP
		sb.append("<a class=\"");
		// The steps item is the only one whose class and link test depend on the quiz id,
		// alongside the glossary item below.
		String stepsClass = getMenuItemClassActive(key, context);
		sb.append(stepsClass);
		sb.append("\"");
		if (isDifferentSource(key, context)) {
			sb.append(" href=\"");
			sb.append(getHomeLink(context));
			sb.append("\"");
		}
		sb.append(">");
		sb.append("\n");
		sb.append("<div class=\"main_menu_item_icon\">");
		sb.append("</div>");
		sb.append("\n");
		sb.append("<span>");
		final String stepsTitle = Localizer.translate("menu.steps.title");
		sb.append(stepsTitle);
		sb.append("</span>");
		sb.append("\n");
		sb.append("</a>");
		sb.append("\n");
		// GLOSSARY
		sb.append("<a class=\"");
		String lexiconClass = getMenuItemClassFor(key, context);
		sb.append(lexiconClass);
		sb.append("\"");
		if (isAllowed(key, context)) {
			sb.append(" href=\"");
			// The glossary link is a fixed id and does not vary with the current quiz.
			sb.append("javascript:jsGo.go('" + "getInfoFoi?id=13001-lexicon" + "')");
			sb.append("\"");
		}
		sb.append(">");
		sb.append("\n");
		sb.append("<div class=\"main_menu_item_icon\">");
		sb.append("</div>");
		sb.append("\n");
		sb.append("<span>");
		final String lexiconTitle = Localizer.translate("menu.lexique.title");
		sb.append(lexiconTitle);
		sb.append("</span>");
		sb.append("\n");
		sb.append("</a>");
		sb.append("\n");
		sb.append("<div class=\"clear\"");
		sb.append(">");
		sb.append("</div>");
		sb.append("\n");
		sb.append("</nav>");
		sb.append("\n");
		// The fullscreen container is written hidden with an empty slide wrapper; fullslides is
		// used only by the swiper script emitted in the head.
		if (hasFullDiapo) {
			sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">");
			sb.append("\n");
			sb.append("<div class=\"swiper-wrapper\">");
			sb.append("</div>");
			sb.append("\n");
			sb.append("<div class=\"swiper-pagination\">");
			sb.append("</div>");
			sb.append("\n");
			// /zoom out
			sb.append(
					"<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_quiz_answer');\">");
			sb.append("\n");
			sb.append("</a>");
			sb.append("\n");
			// /diaporama full
			sb.append("</div>");
		}
		// /content
		sb.append("</div>");
		sb.append("\n");
		// VIDEO SCRIPT
		if (hasVideo) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			sb.append(buildVideoScript(entries));
			sb.append("</script>");
		}
		// VIDEO SCRIPT
		if (hasVideo) {
			sb.append("<script type=\"text/javascript\" src=\"");
			sb.append(settingsPathResolver.resolve("/js/briravio_video.min.js", true));
			sb.append("\">");
			sb.append("</script>");
		}
		
		// The handler text is identical on every page; it branches on the client-side names
		// hasDiapo and hasAudio rather than on the Java booleans, and passes diapoDelai and hasFS
		// to the thumbnail initializer.
		sb.append("<script>");
		sb.append("\n");
		
		sb.append("        $(document).ready(function() {");
		sb.append("\n");
		sb.append("            preventGhostClick(500);");
		sb.append("\n");
		sb.append("            if (hasDiapo)");
		sb.append("\n");
		sb.append("                initDiaporamaThumb('id_page_quiz_answer', diapoDelai, hasFS);");
		sb.append("\n");
		sb.append("            displayBottomButtonWrapperScroll('id_page_quiz_answer');");
		sb.append("\n");
		sb.append("            displayQuitMot('id_page_quiz_answer');");
		sb.append("\n");
		sb.append("            if (hasAudio) {");
		sb.append("\n");
		sb.append("                initPlayerAudio();");
		sb.append("\n");
		sb.append("                bindProgressbarTap();");
		sb.append("\n");
		sb.append("            }");
		sb.append("\n");
		sb.append("        });");
		sb.append("\n");
		sb.append("    </script>");
		sb.append("\n");
		// BODY
		sb.append("</body>");
		sb.append("\n");
		// HTML
		sb.append("</html>");
		sb.append("\n");
		
		// The finished HTML is returned paired with the original request object.
		return new NamedItem(sb.toString(), request);
	}

}
