/*
 * Renders a quiz page as one HTML document built from a configuration tree and objects looked up
 * in the context. create first gathers its inputs: an optional thumbnail slideshow from child node
 * 1, with a default image when that slideshow is empty; an optional fullscreen slideshow from
 * child node 2; an audio spec from child 7; and a timed video link from child 10. The "onresume",
 * "gb" and "pushed" parameters then adjust autoplay and notification behaviour. After recording
 * the view, it appends the head, inline scripts, header slideshow, title, players, text, answer
 * toolbars, menu and startup script in that order, and wraps the string in a NamedItem.
 */
package app.destination;

import app.slideshow.model.ConfigException;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.feedback.FeedbackPlayer;
import app.file.FileRoot;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The slide, delay, answer, menu-class and view-recording helpers called in create are not
 * declared here, so they come from QuizInfoProvider.
 */
public class QuizPage extends QuizInfoProvider {

	@Override
	public Response create(Request request, Context2 context) throws ConfigException {
		StringBuffer sb = new StringBuffer();
		// The request doubles as the page configuration: the title comes from getName, the
		// paragraph from getText, the share link from getId, and the media from numbered child
		// nodes.
		tree.Tree conf = (tree.Tree) request;
		Settings2 settings = ((ObjectList) context).findInstance(Settings2.class);
		// There are two resolvers: pathResolver, from the settings source, serves static assets
		// such as css, js, button images and the default slide, while destinationResolver resolves
		// slide images and checks the audio and video links.
		PathResolver pathResolver = (PathResolver) settings.getSource(); //URL for source dir
		PathResolver destinationResolver = ((ObjectList) context).findInstance(PathResolver.class); //URL for destination dir
		// fontSize may be null, in which case the body class falls back to fontSize_M.
		FontSizeSettings fontSize = ((ObjectList) context).findInstance(FontSizeSettings.class);
		
		String title = conf.getName();
		// The map is read by the keys "onresume", "gb" and "pushed"; the first two values are cast
		// to String, so a value of another type raises ClassCastException.
		Map parameters = ((ObjectList) context).findInstance(Map.class);
		SwfFile swf, videoswf = null;

		
		/*
		 * On/Off Diaporama
		 */
		Attribute attr = conf.getChildNode(1);
		// A missing or empty value on child node 1 means there is no thumbnail slideshow. Any
		// other value than diaporama.swf is rejected with an exception, whereas child node 2
		// silently skips such values.
		if(attr != null && attr.getValue()!= null && attr.getValue().length() != 0) {
			if(attr.getValue().equals("diaporama.swf")){
				swf = settings.getMedia(attr.getValue());
			
				// The value only selects the media through getMedia; decode receives the
				// attribute's name.
				if(!swf.decode(attr.getName())){
					throw new ConfigException(3, "poi diaporama can't be decoded");
				}
			} else {
				throw new ConfigException(3, "Fragment to display isn't a diaporama");
			}
		} else {
			swf = null;
		}
			
		/*
		 * Get Diaporama image URLs and images sizes
		 */
		List<Slide> imgArr = null;
		// imgArr stays null when there is no slideshow, and buildSlidesFiltered may return an
		// empty list; both cases are handled together below.
		if(swf != null) imgArr = buildSlidesFiltered(swf, destinationResolver);
	
		// Both null and empty lists are replaced by a single 320x480 default slide resolved from
		// static assets, so from here on imgArr holds at least one slide and the header loop
		// always renders one image.
		if (imgArr == null || imgArr.size() == 0){
			imgArr = new ArrayList<Slide>(1);
			Slide slide = new Slide();
			slide.imagePath = pathResolver.resolve("/images/quiz/quizz_defaut.jpg", true); 
			slide.index = 0;
			slide.width = 320;
			slide.height = 480;
			imgArr.add(slide);
		}

		/*
		 * Avance automatique du diaporama thumb
		 */
		int delay = 3000;
		// The default list has exactly one slide, so size > 1 is only reached after swf was
		// decoded, which means getPauseDelay gets a non-null swf. For example, three decoded
		// slides take their delay from getPauseDelay, while the default image keeps 3000 ms.
		if(imgArr.size() > 1) delay = getPauseDelay(swf);

		/**
		 * Diaporama fullscreen
		 */
		String filename;
		List<Slide> audioimgArr = null;
		boolean hasSwiper = false;
		// attr is reused for child node 2. hasSwiper becomes true only for the value diaporama.swf
		// with a successful decode; a failed decode throws, and other values leave the fullscreen
		// slideshow off.
		attr = conf.getChildNode(2);
		if(attr != null && attr.getValue()!= null && attr.getValue().length() != 0) {
			if(attr.getValue().equals("diaporama.swf")){
				filename = attr.getValue();
				videoswf = settings.getMedia(filename);
			
				if(videoswf.decode(attr.getName())){
					hasSwiper = true;
				} else {
					throw new ConfigException(3, "list diaporama can't be decoded");
				}
			}
		}
		
		/*
		 * Get Diaporama fullscreen image URLs and images sizes
		 */
		if(hasSwiper) audioimgArr = buildSlidesFiltered(videoswf, destinationResolver);

		/**
		 * Affichage OnResume
		 */
		String gbflagproperty = (String) parameters.get("onresume");
		// The flag counts only when the value is non-null and non-empty, so "" behaves like an
		// absent key; the same rule holds for "gb" below.
		boolean hasOnResume = (gbflagproperty != null && gbflagproperty.length() != 0);

		/**
		 * Affichage GB
		 */
		gbflagproperty = (String) parameters.get("gb");
		boolean hasGB = (gbflagproperty != null && gbflagproperty.length() != 0);

		/*
		 * Player audio
		 * On recupere le flux audio et autoplay
		 */
		ImageSpec audioimage = buildImageSpec(conf, 7, true);
		// Audio is on only when buildImageSpec finds a spec on child 7 and destinationResolver
		// resolves its image to non-null. The URL written into the page is audioimage.image as
		// stored, not the resolved value. In the audio script, fullscreen acts as the autoplay
		// flag and timeout as the autoplay delay.
		boolean audioswfdecoded = (audioimage != null && destinationResolver.resolve(audioimage.image, true) != null);

		/*
		 * If audio is set to play at swipe, it has to be unset here
		 * If we comes from onresume page,
		 * audio should never been play at start
		 */
		if(hasOnResume && audioswfdecoded) {
			// Clearing this flag makes the audio script emit autoplayAudio = false and
			// autoplayDelay = 0.
			audioimage.fullscreen = false;
		}

		/**
		 * Player video
		 */
		TimedLink videoplayer = buildTimedLink(conf, 10);
		// The video comes from child 10 and uses the same non-null resolution test, applied to its
		// link.
		boolean videoswfdecoded = (videoplayer != null  && destinationResolver.resolve(videoplayer.link, true) != null);

		/*
		 * If video is set to play at swipe, it has to be unset here
		 */
		if(videoswfdecoded && (hasOnResume || hasGB)) {
			// Video autoplay is cleared on either resume or gb, while audio autoplay is cleared on
			// resume only.
			videoplayer.autoPlay = false;
		}
		
		/*
		 * Push notification
		 */
		Object pushed = parameters.get("pushed");
		// Any non-null "pushed" value triggers the sound and push-view record unless the page is a
		// resume. The settings source is cast to FileRoot here and to PathResolver above, so it
		// must implement both.
		if(pushed != null && !hasOnResume) {
			// Play notification sound
			FeedbackPlayer.playShared(((FileRoot) settings.getSource())
					.toAbsolutePath(settings.getDefaultSound()));
			recordPushView(conf, (ObjectList) context);
		}
		
		// In each row, index 0 is the target passed to jsGo.go and index 1 is the label. Rows 0
		// and 1 are read unconditionally, so at least two rows are needed or an
		// ArrayIndexOutOfBoundsException follows. A third row is rendered only when present, and
		// rows beyond it are not rendered.
		String [][] quizAnswer = getQuizAnswers(conf, (ObjectList) context);

		/*
		 * Recording access to the page
		 */
		recordPoiView(conf, (ObjectList) context);

		/*
		 * Begin rendering
		 */
		sb.append("<!doctype html>\n");
		sb.append("<html lang=\"fr\">\n");
		sb.append("<head>\n");
		sb.append("<meta charset=\"UTF-8\">\n");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
		sb.append("<link type=\"text/css\" href=\"");

		sb.append(pathResolver.resolve("/css/reset.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");

		sb.append("<link type=\"text/css\" href=\"");
		sb.append(pathResolver.resolve("/css/layout.min.css", true));
		sb.append("\" rel=\"stylesheet\">\n");

		/*
		 * Trigger fullscreen diaporama and audio player
		 */

		sb.append("<script>");
		// These flag and data scripts sit in the head before the library scripts; the
		// document-ready handler near the end of the body runs after all of them have loaded.
		sb.append(buildFlagsScriptWithAudio(true, hasSwiper, audioswfdecoded));
		sb.append("</script>\n");

		sb.append("<script>");
		sb.append(buildSwiperThumbScript(imgArr, delay));
		sb.append("</script>");
		
		// The swiperFull and checkIfCurrentSlideIsLastSlide globals exist only with a fullscreen
		// slideshow, which is the same condition that guards the fullscreen data script and
		// container.
		if (hasSwiper) {
			sb.append("<script>\n");
			sb.append("\t\tvar swiperFull;\n");
			sb.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
			sb.append("\t</script>");
		}

		/*
		 * Define Diaporama fullscreen if present
		 */
		if (hasSwiper) {
			sb.append("<script>");
			sb.append(buildImgFullscreenScript(audioimgArr));
			sb.append("</script>");
		}

		/*
		 * Define Audio player if present 
		 */
		if(audioswfdecoded) {
			sb.append("<script>");
			// Example: with fullscreen true and timeout 2000, the output is "var autoplayAudio =
			// true; var autoplayDelay = 2000;". With fullscreen false, it is false and the literal
			// "0".
			sb.append(new StringBuilder()
						.append("var audioUrl='").append(audioimage.image).append("';")
						.append("var autoplayAudio = ").append( audioimage.fullscreen ? "true" : "false").append("; ")
						.append("var autoplayDelay = ").append( audioimage.fullscreen ? audioimage.timeout : "0").append(";")
						.toString()
					);
			sb.append("</script>");
		}

		if(audioswfdecoded) {
			// pauseSound reads the global audioUrl, which is defined by the preceding script under
			// the same audioswfdecoded condition, so the two blocks must stay together.
			sb.append("<script>\n");
			sb.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
			sb.append("\t\tvar isPlayingAudioInterval;\n");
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
		}

		// jQuery loads first among the libraries because the closing startup script is wrapped in
		// $(document).ready.
		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(pathResolver.resolve("/js/jquery.min.js", true));
		sb.append("\"></script>\n");

		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(pathResolver.resolve("/js/quo.min.js", true));
		sb.append("\"></script>\n");

		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(pathResolver.resolve("/js/idangerous.swiper.min.js", true));
		sb.append("\"></script>\n");

		sb.append("<script type=\"text/javascript\" src=\"");
		sb.append(pathResolver.resolve("/js/briravio.min.js", true));
		sb.append("\"></script>\n");


		sb.append("</head>\n");
		sb.append("<body class=\"");
		// The body gets the font-size class plus pageQuiz, which the layout stylesheet can target.
		sb.append( fontSize != null ? fontSize.getBodyClass() : "fontSize_M" ) ;
		sb.append(" pageQuiz\">\n");

		sb.append("<div class=\"wrapper\">\n");
		sb.append("<div class=\"main_content\">\n");

		/*
		 * Top Diaporama Thumbnail
		 */
		sb.append("<header>\n");
		sb.append("<div class=\"swiper-quiz-wrapper\">\n");
		sb.append("<div class=\"swiper-container\" style=\"");
		// The container's height is set through padding-bottom, a percentage that scaleToSlide
		// computes from 92 and the slide list.
		sb.append("padding-bottom: " + scaleToSlide(92, imgArr) +"%;");
		sb.append("\">\n");
		sb.append("<div class=\"swiper-wrapper\">\n");
		Iterator<Slide> it = imgArr.listIterator();
		while(it.hasNext()) {
			Slide slide = it.next();
			sb.append("<div class=\"swiper-slide\">\n");
			// A legend block is written only for a non-empty legend; the default slide sets none,
			// so it shows a bare image.
			if (slide.legend != null && slide.legend.length() != 0){
				sb.append("<div class=\"swiper-legende\">");
				sb.append(slide.legend);
				sb.append("</div>");
			}
			sb.append("<img src=\"");
			sb.append(slide.imagePath);
			sb.append("\">");
			sb.append("</div>\n");
		}
		sb.append("</div>\n"); //end .swiper-wrapper
		sb.append("<div class=\"swiper-pagination\"></div>\n");
		sb.append("<div class=\"swiper-loupe\">\n");
		sb.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
		sb.append("</a>\n");
		sb.append("</div>\n"); //end .swiper-loupe
		sb.append("</div> \n"); //end .swiper-container
		sb.append("</div>\n"); //end .swiper-quiz-wrapper
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</header>"); //end header

		/*
		 * Body texte
		 */
		sb.append("<article>\n");

		sb.append("<div class=\"page-title-wrapper\">\n");
		sb.append("<div class=\"page-title\">\n");
		sb.append("<div class=\"page-title-text\">");
		sb.append(title);
		sb.append("</div>\n");
		sb.append("<div class=\"page-title-align-fix\"></div>\n");
		sb.append("</div>\n"); //end .page-title
		sb.append("<a class=\"button_share\" href=\"");
		// The page id is placed inside single quotes as the argument to
		// shareDialog.showAlertDialog.
		sb.append("javascript:shareDialog.showAlertDialog('" + conf.getId() + "')");
		sb.append("\"></a>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("<hr class=\"page-title-hr-dotted\">\n");
		sb.append("</div>\n"); //end .page-title-wrapper

		/*
		 * Audio player
		 */
		if (audioswfdecoded) {
			// The audio controls are drawn only when audio resolved. The range input spans 0 to
			// 100 in steps of 1, and the startup script binds its taps only when hasAudio holds.
			sb.append("<div class=\"player_audio_wrapper\">\n");
			sb.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
			sb.append("</a>\n");

			sb.append("<div class=\"player_audio_progress_wrapper\">\n");
			sb.append("<div class=\"player_audio_progress\">\n");
			sb.append("<div class=\"player_audio_progressbar_wrapper\">\n");
			sb.append("<div class=\"player_audio_progressbar_total\">\n");
			sb.append("<div class=\"player_audio_progressbar_current\">\n");
			sb.append("</div>\n"); //end .player_audio_progressbar_current
			sb.append("</div>\n"); //end .player_audio_progressbar_total
			sb.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
			sb.append("</div>\n"); //end .player_audio_progressbar_wrapper
			sb.append("</div>\n"); //end .player_audio_progress
			sb.append("</div>\n"); //end .player_audio_progress_wrapper

			sb.append("</div>"); //end .player_audio_wrapper
		}

		/*
		 * Video stream if present
		 */
		if (videoswfdecoded) {
			sb.append("<div class=\"button_line  button_line_1\">\n");
			sb.append("<div class=\"button_wrapper\">\n");
			if (videoswfdecoded) {
				sb.append("<a class=\"button  button_img_left\" href=\"");
				// pv() is defined in the video script at the end of the body; it toggles between
				// playing and stopping the video.
				sb.append("javascript:pv()");
				sb.append("\">\n");
				sb.append("<div class=\"button_img\">\n");
				sb.append("<img src=\"");
				sb.append(pathResolver.resolve("/images/boutons/play.png", true));
				sb.append("\">\n");
				sb.append("<img class=\"display_none\" src=\"");
				sb.append(pathResolver.resolve("/images/boutons/play_on.png", true));
				sb.append("\">\n");
				sb.append("</div>\n"); //end .button_img
				sb.append("<div class=\"button_text\">");
				sb.append(Localizer.translate("poi.video"));
				sb.append("</div>\n"); //end .button_text
				sb.append("</a>");
			}
			sb.append("</div>\n"); //end .button_wrapper
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</div>"); //end .button_line
		}

		/*
		 * Text body
		 */
		sb.append("<p>");
		// A null text yields an empty paragraph rather than the word null.
		sb.append(conf.getText() != null ? conf.getText() : "");
		sb.append("</p>\n");

		/*
		 * Creates Toolbar toolbar_question items
		 */
		sb.append("<div class=\"toolbar  toolbar_1  toolbar_question\">\n");
		sb.append("<a class=\"toolbar_item\" href=\"");

		// The first answer's target goes into jsGo.go, and its displayed number is the literal 1
		// written below.
		sb.append( "javascript:jsGo.go('" + quizAnswer[0][0] + "')");

		sb.append("\">\n");
		sb.append("<div class=\"toolbar_question_number\">\n");
		sb.append("\t\t\t\t\t\t\t1\n");
		sb.append("\t\t\t\t\t\t");
		sb.append("</div>\n"); //end .toolbar_question_number

		sb.append("<div class=\"toolbar_question_text\">");
		sb.append(quizAnswer[0][1]);
		sb.append("</div>\n");

		sb.append("<div class=\"toolbar_question_arrow\">\n");
		sb.append("<img src=\"");
		sb.append(pathResolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
		sb.append("\">\n");
		sb.append("<img class=\"display_none\" src=\"");
		sb.append(pathResolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
		sb.append("\">\n");
		sb.append("</div>\n"); //end .toolbar_question_arrow
		sb.append("</a>\n"); //end .toolbar_item
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n"); //end .toolbar


		/*
		 * Creates Toolbar toolbar_question items
		 */
		sb.append("<div class=\"toolbar  toolbar_1  toolbar_question\">\n");
		sb.append("<a class=\"toolbar_item\" href=\"");

		// The second toolbar mirrors the first, using row 1 and the literal number 2.
		sb.append( "javascript:jsGo.go('" + quizAnswer[1][0] + "')");

		sb.append("\">\n");
		sb.append("<div class=\"toolbar_question_number\">\n");
		sb.append("\t\t\t\t\t\t\t2\n");
		sb.append("\t\t\t\t\t\t");
		sb.append("</div>\n"); //end .toolbar_question_number

		sb.append("<div class=\"toolbar_question_text\">");
		sb.append(quizAnswer[1][1]);
		sb.append("</div>\n");

		sb.append("<div class=\"toolbar_question_arrow\">\n");
		sb.append("<img src=\"");
		sb.append(pathResolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
		sb.append("\">\n");
		sb.append("<img class=\"display_none\" src=\"");
		sb.append(pathResolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
		sb.append("\">\n");
		sb.append("</div>\n"); //end .toolbar_question_arrow
		sb.append("</a>\n"); //end .toolbar_item
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</div>\n"); //end .toolbar
		
		/*
		 * Creates Toolbar toolbar_question items
		 */
		if (quizAnswer.length > 2) {
			sb.append("<div class=\"toolbar  toolbar_1  toolbar_question\">\n");
			sb.append("<a class=\"toolbar_item\" href=\"");

			sb.append( "javascript:jsGo.go('" + quizAnswer[2][0] + "')");

			sb.append("\">\n");
			sb.append("<div class=\"toolbar_question_number\">\n");
			sb.append("\t\t\t\t\t\t\t3\n");
			sb.append("\t\t\t\t\t\t");
			sb.append("</div>\n"); //end .toolbar_question_number

			sb.append("<div class=\"toolbar_question_text\">");
			sb.append(quizAnswer[2][1]);
			sb.append("</div>\n");

			sb.append("<div class=\"toolbar_question_arrow\">\n");
			sb.append("<img src=\"");
			sb.append(pathResolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
			sb.append("\">\n");
			sb.append("<img class=\"display_none\" src=\"");
			sb.append(pathResolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
			sb.append("\">\n");
			sb.append("</div>\n"); //end .toolbar_question_arrow
			sb.append("</a>\n"); //end .toolbar_item
			sb.append("<div class=\"clear\"></div>\n");
			sb.append("</div>"); //end .toolbar
		}

		sb.append("</article>\n");

		sb.append("</div> \n"); //end .main_content

		/*
		 * Main menu
		 */
		sb.append("<nav class=\"main_menu\">\n");
		// Each of the five menu links takes its class from a helper and gets an href only when its
		// matching condition holds; without an href the anchor has no target.
		sb.append("<a class=\"");
		sb.append(getBackMenuItemClass((ObjectList) context));
		sb.append("\"");
		if(hasMultipleMenuItems((ObjectList) context)){
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('goBack')");
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getHomeMenuItemClass((ObjectList) context));
		sb.append("\"");
		if(isEnabledAlways((ObjectList) context)){
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('getHomePage')");
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getStepsMenuItemClass((ObjectList) context));
		sb.append("\"");
		if(hasStoredSelection((ObjectList) context)){
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('getSteps')");
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getMapMenuItemClass((ObjectList) context));
		sb.append("\"");
		if(isMapEnabled((ObjectList) context)){
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('./getMapIFoiList')");
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<a class=\"");
		sb.append(getInfosMenuItemClass((ObjectList) context));
		sb.append("\"");
		if(isVisibleAlways((ObjectList) context)){
			sb.append(" href=\"");
			sb.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");
			sb.append("\"");
		}
		sb.append(">\n");
		sb.append("</a>\n");
		sb.append("<div class=\"clear\"></div>\n");
		sb.append("</nav> \n");

		// The fullscreen container's swiper-wrapper is emitted empty; the fullscreen slide data
		// exists only in the script written from audioimgArr in the head.
		if (hasSwiper) {
			/*
			 * Creates the fullscreen swipy element
			 */
			sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
			/*
			 * Contains slides info
			 */
			sb.append("<div class=\"swiper-wrapper\"></div>\n");
			sb.append("<div class=\"swiper-pagination\"></div>\n");	
			sb.append("<div class=\"swiper-loupe\">\n");
			sb.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
			sb.append("</a>\n"); //end <a>
			sb.append("</div>\n"); //end .swiper-loupe
			sb.append("</div>"); //end .swiper-container-full
		}

		sb.append("</div>\n"); //end .wrapper

		/**
		 * Creates Swipers if needed
		 */
		sb.append("<script>\n");
		// The ready handler applies preventGhostClick with 500, starts the thumbnail slideshow
		// only when hasDiapo holds, binds hover handlers, and starts the audio player and progress
		// bar only when hasAudio holds.
		sb.append("\t\t$(document).ready(function(){\n");      	
		sb.append("\t\t\tpreventGhostClick(500);\n");
		sb.append("\t\t\tif(hasDiapo) {\n");
		sb.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t\tbindLoupeHover();\n");
		sb.append("\t\t\tbindMainMenuHover();\n");
		sb.append("\t\t\tbindButtonHover();\n");
		sb.append("\t\t\tbindToolbarQuestionHover();\n");
		sb.append("\t\t\tbindButtonShareHover();\n");
		sb.append("\t\t\tif (hasAudio)\n");
		sb.append("\t\t\t{\n");
		sb.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
		sb.append("\t\t\t\tgetMousePosition();\n");
		sb.append("\t\t\t\tbindProgressbarTap();\n");
		sb.append("\t\t\t}\n");
		sb.append("\t\t});\n");
		sb.append("\t</script>\n");

		/*
		 * Creates the videoToPlay variable which contains video URL 
		 */
		if (videoswfdecoded) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">");
			// videoToPlay holds the link as stored and is the URL that pv() hands to
			// videoPlayer.playVideo.
			sb.append("var videoToPlay='" + videoplayer.link + "';");
			sb.append("</script>");
		}

		/*
		 * Creates the videoPlayer element if needed
		 */
		if(videoswfdecoded) {
			sb.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
			sb.append("\t\t\tvar isPlayingVideo = false;\n");
			// isPlayingVideo starts false, so the first call plays the video and the next one
			// stops it, alternating from then on.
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
		}

		sb.append("</body>\n");
		sb.append("</html>\n");
		
		// The finished HTML is returned paired with the original request.
		return new NamedItem(sb.toString(),request);
	}
}
