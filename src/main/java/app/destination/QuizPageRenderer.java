/*
 * Renders the quiz result page as one HTML string for the requested tree node. create reads the
 * node and pulls Settings2, two PathResolvers, optional FontSizeSettings and a parameter HashMap
 * from the context. It picks slideshow images from alternative fields, falling back to one default
 * picture, and decides whether audio and video players apply. It then appends head, body, menu and
 * scripts in document order into a single StringBuffer. Flags worked out first (hasSlides,
 * hasFsDiaporama, hasSound, hasVideo, hasReplayButton) decide which markup and script blocks
 * appear, so all of them are settled before any HTML is written.
 */
package app.destination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Tree;

/**
 * Displays the quiz result page (good/bad) with audio, video, and navigation.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class QuizPageRenderer extends QuizInfoProvider {

    // Builds the whole page in one pass and wraps it with the original request in a NamedItem; the
    // answer code, field ids, menu classes and script fragments come from inherited helpers.
    @Override
    public Response create(Request goData, Resolver.Context2 goDataClass) throws ConfigException {
        // Both casts are unchecked, so a context that is not an ObjectList or a request that is
        // not a Tree fails here with a ClassCastException before any output is built.
        ObjectList objectInfo = (ObjectList)goDataClass;
        Tree treeNode = (Tree)goData;

        Settings2 settings = objectInfo.findInstance(Settings2.class);
        // Two resolvers are used on purpose: this one, from the settings source, resolves the
        // static CSS, JS and image paths, while the context's own PathResolver below checks and
        // resolves slideshow, audio and video media.
        PathResolver sourceResolver = (PathResolver)settings.getSource();
        PathResolver resolver = objectInfo.findInstance(PathResolver.class);
        // May be null; the body class then falls back to fontSize_M.
        FontSizeSettings fontSettings = objectInfo.findInstance(FontSizeSettings.class);

        StringBuffer buf = new StringBuffer();

        // ── Determine good/bad answer ──
        String name = treeNode.getName();
        // The request parameters read from this map are "answer", "onresume" and "gb".
        HashMap params = objectInfo.findInstance(HashMap.class);
        String everythingElse_sc = (String)params.get("answer");
        // Decides whether the replay button is emitted and whether the continue line is styled for
        // one or two buttons.
        boolean hasReplayButton  = isQuizReplayEnabled(objectInfo);
        int answer = isGoodAnswer(everythingElse_sc);

        // ── Build slideshow images ──
        // Try the alternative slideshow fields until one can be decoded
        List<PoiHelper.Slide> slides = null;
        // Default slide delay in milliseconds, replaced only when a decodable diaporama is found.
        int slideInterval = 3000;
        List<PoiHelper.Slide> slidesFullscreen = null;
        boolean hasFsDiaporama = false;
        boolean hasSlides = false;
        // The loop scans alternative field ids starting at answer and stops after k reaches 2 or
        // 3, or as soon as slides are found. Traced: answer 0 tries ids 0 then 2 (id 1 is
        // skipped); answer 1 tries 1 then 2; answer 2 tries only 2; answer 3 tries only 3.
        int k = answer - 1;
        do {
            k++;
            if (answer != 0 || k != 1) {
                // The alternative field only counts when its value is exactly "diaporama.swf"; any
                // other value or an empty field moves on to the next id.
                Attribute fieldNode = treeNode.getChildNode(getAltFieldId(k));
                String controller = null;
                if (fieldNode != null && fieldNode.getValue() != null
                        && fieldNode.getValue().length() != 0
                        && (controller = fieldNode.getValue()).equals("diaporama.swf")) {
                    SwfFile source = settings.getMedia(controller);
                    // A main diaporama that cannot be decoded is skipped quietly and the loop goes
                    // on to the next field.
                    if (source.isDecodable(fieldNode.getName())) {
                        slides = PoiHelper.buildSlidesFiltered(source, resolver);
                        // The thumbnail slide delay comes from the same decoded source as the
                        // slides.
                        slideInterval = getPauseDelay(source);
                        // -1 means this alternative field has no companion fullscreen field.
                        int id = getOptionalFieldId(treeNode, k);
                        if (id != -1) {
                            Attribute node = treeNode.getChildNode(id);
                            if (node != null && node.getValue() != null && node.getValue().length() != 0
                                    && (controller = node.getValue()).equals("diaporama.swf")) {
                                source = settings.getMedia(controller);
                                // Unlike the main diaporama, a fullscreen diaporama that is
                                // present but not decodable aborts the whole page with
                                // ConfigException code 3.
                                if (!source.isDecodable(node.getName()))
                                    throw new ConfigException(3, "list diaporama can't be decoded");
                                slidesFullscreen = PoiHelper.buildSlidesFiltered(source, resolver);
                                hasFsDiaporama = true;
                            }
                        }
                        // Set whether or not a fullscreen companion was found, so the first
                        // decodable main diaporama ends the loop.
                        hasSlides = true;
                    }
                }
            }
        } while (k != 2 && !hasSlides && k != 3);
        // Fallback: default quiz image
        if (!hasSlides) {
            // With no decodable diaporama the thumbnail swiper still gets exactly one slide, so
            // slides is never null or empty further down.
            slides = new ArrayList(1);
            PoiHelper.Slide slide = new PoiHelper.Slide();
            slide.imagePath = sourceResolver.resolve("/images/quiz/quizz_defaut.jpg", true);
            slide.index = 0;
            slide.width  = 320;
            slide.height = 480;
            slides.add(slide);
        }

        // ── Answer text ──
        String result = recordQuizAnswer(everythingElse_sc, treeNode, objectInfo);
        // The answer code derived from the raw parameter selects the sound spec below.
        int quiz = getQuizAnswerCode(everythingElse_sc);

        // ── Column ──
        String column = (String)params.get("onresume");
        // A non-empty "onresume" value, like "gb" below, turns off audio and video autoplay.
        boolean hasColumn = (column != null) && (column.length() != 0);

        // ── Language ──
        String lang = (String)params.get("gb");
        boolean hasLang = (lang != null) && (lang.length() != 0);

        // ── Audio player ──
        PoiHelper.ImageSpec rPoiSound = buildImageSpec(treeNode, quiz, true);
        // Audio is shown only when a spec exists and its image path resolves through the media
        // resolver; the spec's fullscreen field serves as the autoplay flag.
        boolean hasSound = (rPoiSound != null) && (resolver.resolve(rPoiSound.image, true) != null);
        if (hasSound && (hasColumn || hasLang)) {
            // Disable autoplay when "onresume" or "gb" is set
            rPoiSound.fullscreen = false;
        }

        // ── Video player ──
        PoiHelper.TimedLink rPoiTimedLink = buildTimedLink(treeNode, 10);
        // The video needs both a timed link and a resolvable link path; hasVideo then gates the
        // button, videoToPlay and the pv() toggle.
        boolean hasVideo = (rPoiTimedLink != null) && (resolver.resolve(rPoiTimedLink.link, true) != null);
        if (hasVideo && (hasColumn || hasLang)) {
            rPoiTimedLink.autoPlay = false;
        }

        // ── HTML ──
        buf.append("<!doctype html>\n");
        // The document language is fixed at "fr" whatever the "gb" parameter holds.
        buf.append("<html lang=\"fr\">\n");

        // ── HEAD ──
        buf.append("<head>\n");
        buf.append("<meta charset=\"UTF-8\">\n");
        buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        buf.append("<link type=\"text/css\" href=\"");
        buf.append(sourceResolver.resolve("/css/reset.min.css", true));
        buf.append("\" rel=\"stylesheet\">\n");
        buf.append("<link type=\"text/css\" href=\"");
        buf.append(sourceResolver.resolve("/css/layout.min.css", true));
        buf.append("\" rel=\"stylesheet\">\n");

        buf.append("<script>");
        // The first argument is always true; the other two pass the fullscreen-diaporama and sound
        // flags into the generated flag script.
        buf.append(buildFlagsScriptWithAudio(true, hasFsDiaporama, hasSound));
        buf.append("</script>\n");

        buf.append("<script>");
        // Receives the final slide list, either the decoded diaporama or the single default
        // picture, with its delay (3000 ms by default).
        buf.append(buildSwiperThumbScript(slides, slideInterval));
        buf.append("</script>");
        // Declares swiperFull and checkIfCurrentSlideIsLastSlide as page globals only when a
        // fullscreen diaporama exists.
        if (hasFsDiaporama){
            buf.append("<script>\n");
            buf.append("\t\tvar swiperFull;\n");
            buf.append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n");
            buf.append("\t</script>");
        }
        if (hasFsDiaporama) {
            buf.append("<script>");
            buf.append(buildImgFullscreenScript(slidesFullscreen));
            buf.append("</script>");
        }
        if (hasSound) {
            buf.append("<script>");
            // The audio URL goes straight into single quotes; autoplayDelay is the spec timeout
            // when autoplay is on and 0 otherwise, e.g. fullscreen false gives autoplayDelay = 0.
            buf.append("var audioUrl='"+rPoiSound.image+"';"+
                    "var autoplayAudio = "+(rPoiSound.fullscreen?"true":"false")+"; "+
                    "var autoplayDelay = "+(rPoiSound.fullscreen?rPoiSound.timeout:"0")+";");
            buf.append("</script>");
        }
        if (hasSound) {
            // initSound, playSound and pauseSound delegate to a jsSoundPlayer object that this
            // page does not define itself.
            buf.append("<script>\n");
            buf.append("\t\tvar player_audio_progressbar_is_touched = false;\n");
            buf.append("\t\tvar isPlayingAudioInterval;\n");
            buf.append("\t\tfunction initSound(audioUrl) {\n");
            buf.append("\t\t\tjsSoundPlayer.playNcSoundWithoutMC(audioUrl, false);\n");
            buf.append("\t\t}\n");
            buf.append("\t\tfunction playSound() {\n");
            buf.append("\t\t\tjsSoundPlayer.play();\n");
            buf.append("\t\t}\n");
            buf.append("\t\tfunction pauseSound() {\n");
            buf.append("\t\t\tjsSoundPlayer.pauseNcSoundWithoutMC(audioUrl);\n");
            buf.append("\t\t}\n");
            buf.append("\t</script>");
        }

        // The library scripts load after the inline head scripts, so those inline blocks only
        // declare variables and functions and do not call the libraries right away.
        buf.append("<script type=\"text/javascript\" src=\"");
        buf.append(sourceResolver.resolve("/js/jquery.min.js", true));
        buf.append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"");
        buf.append(sourceResolver.resolve("/js/quo.min.js", true));
        buf.append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"");
        buf.append(sourceResolver.resolve("/js/idangerous.swiper.min.js", true));
        buf.append("\"></script>\n");
        buf.append("<script type=\"text/javascript\" src=\"");
        buf.append(sourceResolver.resolve("/js/briravio.min.js", true));
        buf.append("\"></script>\n");

        buf.append("</head>\n");

        // ── BODY ──
        buf.append("<body class=\"");
        // pageQuiz is always appended to the font-size class.
        buf.append((fontSettings != null ? fontSettings.getBodyClass() : "fontSize_M")+" pageQuiz");
        buf.append("\">\n");
        buf.append("<div class=\"wrapper\">\n");
        buf.append("<div class=\"main_content\">\n");

        // ── SWIPER THUMBNAIL ──
        buf.append("<header>\n");
        buf.append("<div class=\"swiper-quiz-wrapper\">\n");
        buf.append("<div class=\"swiper-container\" style=\"");
        // The padding-bottom percentage from scaleToSlide(92, slides) sets the swiper's height in
        // proportion to its width.
        buf.append("padding-bottom: " + scaleToSlide(92, slides) + "%;");
        buf.append("\">\n");
        buf.append("<div class=\"swiper-wrapper\">\n");

        for (Iterator iterator = slides.listIterator(); iterator.hasNext();) {
            PoiHelper.Slide slide = (PoiHelper.Slide)iterator.next();

            buf.append("<div class=\"swiper-slide\">\n");
            // A legend block is written only for a non-empty legend; the default fallback slide
            // sets none.
            if (slide.legend != null && slide.legend.length() != 0) {
                buf.append("<div class=\"swiper-legende\">");
                buf.append(slide.legend);
                buf.append("</div>");
            }
            buf.append("<img src=\"");
            buf.append(slide.imagePath);
            buf.append("\">");
            buf.append("</div>\n");
        }
        buf.append("</div>\n");
        buf.append("<div class=\"swiper-pagination\"></div>\n");
        buf.append("<div class=\"swiper-loupe\">\n");
        // The loupe link calls openDiaporamaFullscreen even when no fullscreen diaporama exists,
        // since it is written unconditionally.
        buf.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
        buf.append("</a>\n");
        buf.append("</div>\n");

        buf.append("<div class=\"quiz_mot  flipBounceInYFade\">\n");
        buf.append("<img src=\"");
        // Shows gagne.png when the answer parameter equals "good" in any letter case and perdu.png
        // otherwise, after passing the path through Localizer.localizePath.
        buf.append(sourceResolver.resolve(Localizer.localizePath("/images/quiz/"+(everythingElse_sc.equalsIgnoreCase("good") ? "gagne.png" : "perdu.png")), true));
        buf.append("\">\n");
        buf.append("</div>\n");

        buf.append("<div class=\"quiz_mot_bg  flipBounceInYFadeBG\">\n");
        buf.append("<img src=\"");
        buf.append(sourceResolver.resolve("/images/background/quiz_mot_bg.png", true));
        buf.append("\">\n");
        buf.append("</div>\n");

        buf.append("</div> \n");
        buf.append("</div>\n");
        buf.append("<div class=\"clear\"></div>\n");
        buf.append("</header>");

        buf.append("<article>\n");

        // POI title
        buf.append("<div class=\"page-title-wrapper\">\n");
        buf.append("<div class=\"page-title\">");
        buf.append(name);
        buf.append("</div>\n");
        buf.append("<a class=\"button_share\" href=\"");
        // Sharing is keyed by the tree node id, embedded inside a single-quoted JavaScript string.
        buf.append("javascript:shareDialog.showAlertDialog('"+treeNode.getId()+"')");
        buf.append("\"></a>\n");
        buf.append("<div class=\"clear\"></div>\n");
        buf.append("<hr class=\"page-title-hr-dotted\">\n");
        buf.append("</div>\n");

        // POI audio player
        if (hasSound) {
            buf.append("<div class=\"player_audio_wrapper\">\n");
            buf.append("<a class=\"player_audio_button  player_audio_button_play\" href=\"javascript:playPausePlayerAudio();\">\n");
            buf.append("</a>\n");
            buf.append("<div class=\"player_audio_progress_wrapper\">\n");
            buf.append("<div class=\"player_audio_progress\">\n");
            buf.append("<div class=\"player_audio_progressbar_wrapper\">\n");
            buf.append("<div class=\"player_audio_progressbar_total\">\n");
            buf.append("<div class=\"player_audio_progressbar_current\">\n");
            buf.append("</div>\n");
            buf.append("</div>\n");
            buf.append("<input type=\"range\" class=\"player_audio_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
            buf.append("</div>\n");
            buf.append("</div>\n");
            buf.append("</div>\n");
            buf.append("</div>");
        }

        // quiz video link
        if (hasVideo) {
            buf.append("<div class=\"button_line  button_line_1\">\n");
            buf.append("<div class=\"button_wrapper\">\n");
            if (hasVideo) {
                buf.append("<a class=\"button  button_img_left\" href=\"");
                buf.append("javascript:pv()");
                buf.append("\">\n");
                buf.append("<div class=\"button_img\">\n");
                buf.append("<img src=\"");
                buf.append(sourceResolver.resolve("/images/boutons/play.png", true));
                buf.append("\">\n");
                buf.append("<img class=\"display_none\" src=\"");
                buf.append(sourceResolver.resolve("/images/boutons/play_on.png", true));
                buf.append("\">\n");
                buf.append("</div>\n");
                buf.append("<div class=\"button_text\">");
                buf.append(Localizer.translate("poi.video"));
                buf.append("</div>\n");
                buf.append("</a>");
            }
            buf.append("</div>\n");
            buf.append("<div class=\"clear\"></div>\n");
            buf.append("</div>");
        }

        // quiz text
        buf.append("<p>");
        // A null answer text still produces an empty paragraph.
        buf.append(result != null ? result : "");
        buf.append("</p>\n");

        String class_button_marge;
        // Every continue line starts hidden by display_none; the suffix counts its buttons, 2 with
        // replay plus continue and 1 with continue alone.
        class_button_marge = "button_line button_continue display_none button_line_"+(hasReplayButton ? "2" : "1");
        buf.append("<div class=\"");
        buf.append(class_button_marge);
        buf.append("\">\n");
        if (hasReplayButton) {
            buf.append("<div class=\"button_wrapper\">\n");
            buf.append("<a class=\"button  button_img_left\" href=\"");
            // Replay goes back through jsGo.goBack rather than to a fixed URL.
            buf.append("javascript:jsGo.goBack()");
            buf.append("\">\n");
            buf.append("<div class=\"button_img\">\n");
            buf.append("<img src=\"");
            buf.append(sourceResolver.resolve("/images/boutons/toolbar_arrow_left.png", true));
            buf.append("\">\n");
            buf.append("<img class=\"display_none\" src=\"");
            buf.append(sourceResolver.resolve("/images/boutons/toolbar_arrow_left_on.png", true));
            buf.append("\">\n");
            buf.append("</div>\n");
            buf.append("<div class=\"button_text\">");
            buf.append(Localizer.translate("quizz.replay"));
            buf.append("</div>\n");
            buf.append("</a>\n");
            buf.append("</div>");
        }
        buf.append("<div class=\"button_wrapper\">\n");
        buf.append("<a class=\"button  button_img_right\" href=\"");
        // Continue leads to the page given by getInfoUrl for this node.
        buf.append("javascript:jsGo.go('"+getInfoUrl(treeNode)+"')");
        buf.append("\">\n");
        buf.append("<div class=\"button_text\">");
        buf.append(Localizer.translate("quizz.continue"));
        buf.append("</div>\n");
        buf.append("<div class=\"button_img\">\n");
        buf.append("<img src=\"");
        buf.append(sourceResolver.resolve("/images/boutons/toolbar_arrow_right.png", true));
        buf.append("\">\n");
        buf.append("<img class=\"display_none\" src=\"");
        buf.append(sourceResolver.resolve("/images/boutons/toolbar_arrow_right_on.png", true));
        buf.append("\">\n");
        buf.append("</div>\n");
        buf.append("</a>\n");
        buf.append("</div>\n");
        buf.append("<div class=\"clear\"></div>\n");

        buf.append("</div>\n");
        buf.append("</article>\n");

        buf.append("</div> \n");

        // ── MAIN MENU ──
        buf.append("<nav class=\"main_menu\">\n");

        // Each menu entry always gets its class from a helper, but gets an href only when its
        // matching condition holds; otherwise the anchor has no target.
        buf.append("<a class=\"");
        buf.append(getBackMenuItemClass(objectInfo));
        buf.append("\"");
        if (hasMultipleMenuItems(objectInfo)) {
            buf.append(" href=\"");
            buf.append("javascript:jsGo.go('goBack')");
            buf.append("\"");
        }
        buf.append(">\n");
        buf.append("</a>\n");

        buf.append("<a class=\"");
        buf.append(getHomeMenuItemClass(objectInfo));
        buf.append("\"");
        if (isEnabledAlways(objectInfo)) {
            buf.append(" href=\"");
            buf.append("javascript:jsGo.go('getHomePage')");
            buf.append("\"");
        }
        buf.append(">\n");
        buf.append("</a>\n");

        buf.append("<a class=\"");
        buf.append(getStepsMenuItemClass(objectInfo));
        buf.append("\"");
        if (hasStoredSelection(objectInfo)) {
            buf.append(" href=\"");
            buf.append("javascript:jsGo.go('getSteps')");
            buf.append("\"");
        }
        buf.append(">\n");
        buf.append("</a>\n");

        buf.append("<a class=\"");
        buf.append(getMapMenuItemClass(objectInfo));
        buf.append("\"");
        if (isMapEnabled(objectInfo)) {
            buf.append(" href=\"");
            // The map and infos entries use fixed relative targets, the infos one with id
            // 300-infos and infosActive=1.
            buf.append("javascript:jsGo.go('./getMapIFoiList')");
            buf.append("\"");
        }
        buf.append(">\n");
        buf.append("</a>\n");

        buf.append("<a class=\"");
        buf.append(getInfosMenuItemClass(objectInfo));
        buf.append("\"");
        if (isVisibleAlways(objectInfo)) {
            buf.append(" href=\"");
            buf.append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')");
            buf.append("\"");
        }
        buf.append(">\n");
        buf.append("</a>\n");

        buf.append("<div class=\"clear\"></div>\n");
        buf.append("</nav> \n");

        // ── FULLSCREEN DIAPORAMA ──
        if (hasFsDiaporama) {
            // The fullscreen container carries no slide markup here; the fullscreen slide list
            // goes only to buildImgFullscreenScript in the head.
            buf.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            buf.append("<div class=\"swiper-wrapper\"></div>\n");
            buf.append("<div class=\"swiper-pagination\"></div>\n");
            buf.append("<div class=\"swiper-loupe\">\n");
            buf.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
            buf.append("</a>\n");
            buf.append("</div>\n");
            buf.append("</div>");
        }

        buf.append("</div>\n");

        // ── INIT SCRIPTS ──
        buf.append("<script>\n");
        // The ready handler reads hasDiapo, diapoDelai, hasFS and hasAudio, which none of this
        // method's literal script text declares; the head scripts built from flags and slides come
        // before it.
        buf.append("\t\t$(document).ready(function(){\n");
        buf.append("\t\t\tpreventGhostClick(500);\n");
        buf.append("\t\t\tif(hasDiapo) {\n");
        buf.append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n");
        buf.append("\t\t\t}\n");
        buf.append("\t\t\tvar img_loaders = [];\n");
        buf.append("\t\t\tvar img_collection = $('img');\n");
        buf.append("\t\t\tfor (i = 0; i < img_collection.length; i++)\n");
        buf.append("\t\t\t{\n");
        buf.append("\t\t\t\timg_loaders.push(loadSprite(img_collection[i].src));\n");
        buf.append("\t\t\t}\n");
        // setButtonContinuePosition runs only after every img on the page has finished its
        // loadSprite promise, joined through $.when.apply.
        buf.append("\t\t\t$.when.apply(null, img_loaders).done(function() {\n");
        buf.append("\t\t\t\tsetButtonContinuePosition();\n");
        buf.append("\t\t\t});\n");
        buf.append("\t\t\tbindLoupeHover();\n");
        buf.append("\t\t\tbindMainMenuHover();\n");
        buf.append("\t\t\tbindButtonHover();\n");
        buf.append("\t\t\tbindToolbarQuestionHover();\n");
        buf.append("\t\t\tbindButtonShareHover();\n");
        buf.append("\t\t\tremoveQuizMot();\n");
        buf.append("\t\t\tif (hasAudio)\n");
        buf.append("\t\t\t{\n");
        buf.append("\t\t\t\tinitPlayerAudio(audioUrl);\n");
        buf.append("\t\t\t\tgetMousePosition();\n");
        buf.append("\t\t\t\tbindProgressbarTap();\n");
        buf.append("\t\t\t}\n");
        buf.append("\t\t});\n");
        buf.append("\t</script>\n");

        // ── VIDEO SCRIPTS ──

        if (hasVideo) {
            // videoToPlay is declared before pv() so the toggle can read it when the play button
            // is tapped.
            buf.append("<script type=\"text/javascript\" language=\"JavaScript\">");
            buf.append("var videoToPlay='"+rPoiTimedLink.link+"';");
            buf.append("</script>");
        }
        if (hasVideo) {
            buf.append("<script type=\"text/javascript\" language=\"JavaScript\">\n");
            buf.append("\t\t\tvar isPlayingVideo = false;\n");
            // pv() switches between playing and stopping, flipping isPlayingVideo on each tap.
            buf.append("\t\t\tfunction pv() { \n");
            buf.append("\t\t\t\tif (!isPlayingVideo) {\n");
            buf.append("\t\t\t\t\tvideoPlayer.playVideo(videoToPlay);\n");
            buf.append("\t\t\t\t\tisPlayingVideo = true; \n");
            buf.append("\t\t\t\t} else {\n");
            buf.append("\t\t\t\t\tvideoPlayer.stop();\n");
            buf.append("\t\t\t\t\tisPlayingVideo = false;\n");
            buf.append("\t\t\t\t}\n");
            buf.append("\t\t\t}\n");
            buf.append("\t</script>");
        }

        buf.append("</body>\n");
        buf.append("</html>\n");
        StringBuffer body = buf;
        // The result pairs the finished HTML with the original request object.
        return new NamedItem(body.toString(), goData);
    }
}
