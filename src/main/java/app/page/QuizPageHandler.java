/*
 * Builds the complete HTML page for a quiz question from a request tree and the objects held in
 * the context list, and returns it wrapped in a NamedItem. create first gathers its inputs: list
 * entries fetched through a ListQuery on the session broker, an optional header slideshow and an
 * optional fullscreen slideshow decoded from media named by the tree's child attributes, and
 * navigation flags read from a context map. It then appends everything to one StringBuffer in
 * document order: head and scripts, header slideshow, entry list, description, answer buttons,
 * bottom buttons, a four-item menu and a closing ready script. That closing script refers to the
 * JavaScript names hasDiapo, hasFS, hasAudio and diapoDelai, so the scripts emitted in the head
 * have to come first. As a side effect it sets the inherited flagLoaded and hasCurrentSlide
 * fields.
 */
package app.page;

import app.broker.Broker;
import app.feedback.FeedbackPlayer;
import app.file.FileRoot;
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
import java.util.Map;
import query.ListQuery;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Tree;

/**
 * Quiz page handler; the helpers it calls unqualified (getEntries, hasAudio, the menu class and
 * link checks, buildBackLink and the script builders) and the flagLoaded and hasCurrentSlide
 * fields come from QuizContent or its ancestors.
 */
public class QuizPageHandler extends QuizContent
{
  @Override
  public Response create(Request req, Resolver.Context2 ctx) throws ConfigException
  {
    // The context is cast to ObjectList and the request to Tree, so any other implementation fails
    // here with a ClassCastException.
    ObjectList objList = (ObjectList)ctx;
    Broker broker = objList.findInstance(PortalContext.class).getSession();

    Tree tree = (Tree)req;
    // The entry query is keyed by the tree's id and its first attribute, and it runs through the
    // session broker taken from the PortalContext.
    ListQuery query = new ListQuery(tree.getId(), tree.getAttribute(1), broker);
    // Child node 1 names the media for the header slideshow and child node 2 the media for the
    // fullscreen slideshow; either may be null.
    Attribute audioAttrib = tree.getChildNode(1);
    Attribute vizAttrib = tree.getChildNode(2);

    List<PoiListRenderer.Entry> entries = getEntries(query, objList);

    // These flags are set before any markup is built, so they are already changed if a
    // ConfigException is thrown further down.
    this.flagLoaded = true;
    hasCurrentSlide = false;

    // These two flags decide whether the audio and video data scripts and their libraries are
    // emitted.
    boolean hasAudio = hasAudio(entries);
    boolean hasVideo = hasVideo(entries);

    String title = tree.getName();
    String description = tree.getDescription();
    String id = tree.getId();
    String quizQuestion = getQuizQuestion(tree, objList);

    Settings2 settings = objList.findInstance(Settings2.class);

    // The same settings source is later cast to FileRoot to play the default sound, so the object
    // has to implement both types.
    PathResolver resolver = (PathResolver)settings.getSource();

    PathResolver resfileResolver = objList.findInstance(PathResolver.class);

    // fontSize can be absent; the body class then falls back to a default size class.
    FontSizeSettings fontSize = objList.findInstance(FontSizeSettings.class);

    List diapoFiles = null;

    SwfFile file = null;

    boolean hasDiapo = false;

    // Media is loaded only when the value is exactly "diaporama.swf"; the null and length tests
    // stop equals from failing on a missing value. The attribute's name is the argument to decode,
    // and a failed decode aborts the whole page with ConfigException code 3.
    if ((audioAttrib != null) && (audioAttrib.getValue() != null) && (audioAttrib.getValue().length() != 0) && (audioAttrib.getValue().equals("diaporama.swf")))
    {
      file = settings.getMedia(audioAttrib.getValue());
      if (file.decode(audioAttrib.getName()))
      {
        diapoFiles = Slideshow.buildSlidesLocalized(file, resfileResolver);
      }
      else
      {
        throw new ConfigException(3, "poi diaporama can't be decoded");
      }
    }

    // Despite its name, this value is the slide delay passed to buildThumbScript. With two or more
    // slides it comes from getPauseDelay(file), and file is never null here because it is set in
    // the same branch that fills diapoFiles. With a single slide, or with none, it is 3000.
    int percentComplete;
    if ((diapoFiles != null) && (diapoFiles.size() > 1))
      percentComplete = getPauseDelay(file);
    else {
      percentComplete = 3000;
    }
    // A single slide is enough to show the header slideshow, while a custom delay needs at least
    // two slides.
    if ((diapoFiles != null) && (diapoFiles.size() > 0))
      hasDiapo = true;

    List<Slideshow.Slide> diapoFilesInFS = null;
    SwfFile fsFile = null;
    boolean hasFS = false;

    // Same test as for the header slideshow, applied to the fullscreen media. hasFS becomes true
    // after any successful decode, even if the slide list comes back empty.
    if ((vizAttrib != null) && (vizAttrib.getValue() != null) && (vizAttrib.getValue().length() != 0) && (vizAttrib.getValue().equals("diaporama.swf")))
    {
      fsFile = settings.getMedia(vizAttrib.getValue());
      if (fsFile.decode(vizAttrib.getName()))
      {
        diapoFilesInFS = Slideshow.buildSlidesLocalized(fsFile, resfileResolver);
        hasFS = true;
      }
      else
      {
        throw new ConfigException(3, "poi diaporama fs can't be decoded");
      }

    }

    // Each of the three map keys counts as set when its value is non-null and non-empty; the
    // values are cast to String.
    boolean skipAlerts = false;

    boolean onpushed = false;
    boolean fromGB = false;

    Map map = objList.findInstance(Map.class);

    String onresume = (String)map.get("onresume");
    String pushed = (String)map.get("pushed");
    String gb = (String)map.get("gb");

    if ((onresume != null) && (onresume.length() != 0))
      skipAlerts = true;
    if ((pushed != null) && (pushed.length() != 0))
      onpushed = true;
    if ((gb != null) && (gb.length() != 0))
      fromGB = true;
    // play the default sound only for a pushed page that is neither resumed nor opened via "gb"
    if ((onpushed) && (!skipAlerts) && (!fromGB))
    {
      FeedbackPlayer.playShared(((FileRoot)settings.getSource()).toAbsolutePath(settings.getDefaultSound()));
    }
    StringBuffer buffer = new StringBuffer();

    // Each row of answers holds a link target at index 0 and a button label at index 1. Rows 0 and
    // 1 are read unconditionally further down.
    String[][] answers = getQuizAnswers(tree, objList);

    buffer.append("<!doctype html>\n");
    buffer.append("<html lang=\"fr\">\n");
    buffer.append("<head>\n");

    buffer.append("<meta charset=\"UTF-8\">\n");
    buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
    buffer.append("<link type=\"text/css\" href=\"");
    // Every asset URL on the page is resolved with the second argument true through the settings
    // source resolver.
    buffer.append(resolver.resolve("/css/reset.min.css", true));
    buffer.append("\" rel=\"stylesheet\">\n");
    buffer.append("<link type=\"text/css\" href=\"");
    buffer.append(resolver.resolve("/css/layout.min.css", true));
    buffer.append("\" rel=\"stylesheet\">\n");
    buffer.append("<script>");
    // The flag script is emitted first so that the later inline scripts and the closing ready
    // handler can read its values.
    String script = buildFlagScriptWithAudio(hasDiapo, hasFS, hasAudio);
    buffer.append(script);
    buffer.append("</script>\n");
    List liste;
    List<Slideshow.Slide> listeFS;
    if (hasDiapo) {
      liste = diapoFiles;
      buffer.append("<script>");
      // The thumbnail script gets the header slides and the delay computed above.
      script = buildThumbScript(liste, percentComplete);
      buffer.append(script);
      buffer.append("</script>");
    }
    if (hasFS) {
      listeFS = diapoFilesInFS;
      buffer.append("<script>");
      script = buildSwiperScript(listeFS);
      buffer.append(script);
      buffer.append("</script>");
    }
    if (hasAudio) {
      buffer.append("<script>");

      // The audio data script is written before the audio library script that follows it.
      script = buildAudioScript(entries);
      buffer.append(script);
      buffer.append("</script>");
    }
    if (hasAudio) {
      buffer.append("<script type=\"text/javascript\" src=\"");
      buffer.append(resolver.resolve("/js/briravio_audio.min.js", true));
      buffer.append("\"></script>");
    }

    // These four libraries are included on every quiz page, whatever media is present.
    buffer.append("<script type=\"text/javascript\" src=\"");
    buffer.append(resolver.resolve("/js/jquery.min.js", true));
    buffer.append("\"></script>\n");
    buffer.append("<script type=\"text/javascript\" src=\"");
    buffer.append(resolver.resolve("/js/swiper.min.js", true));
    buffer.append("\"></script>\n");
    buffer.append("<script type=\"text/javascript\" src=\"");
    buffer.append(resolver.resolve("/js/jquery.tap.min.js", true));
    buffer.append("\"></script>\n");
    buffer.append("<script type=\"text/javascript\" src=\"");
    buffer.append(resolver.resolve("/js/briravio.min.js", true));
    buffer.append("\">\n");
    buffer.append("    </script>\n");

    buffer.append("</head>\n");

    // Without FontSizeSettings the size class is fontSize_M. The language code is lower-cased, so
    // a code "EN" yields the class body_en.
    String bodyClass = fontSize != null ? fontSize.getBodyClass() : "fontSize_M";
    buffer.append("<body id=\"id_page_quiz\" class=\"");
    buffer.append(bodyClass + " page_quiz body_" + Localizer.getLanguageCode().toLowerCase() + " body_with_bottom_button_wrapper");
    buffer.append("\" ontouchstart=\"\">\n");

    buffer.append("<div class=\"body_background_wrapper\">\n");
    buffer.append("<div class=\"body_background\">\n");
    buffer.append("</div>\n");
    buffer.append("</div>\n");

    buffer.append("<div class=\"wrapper\">\n");
    buffer.append("<div class=\"main_content\">\n");

    buffer.append("<div class=\"header_wrapper\">\n");
    if (hasDiapo) {
      buffer.append("<div class=\"swiper-container\" style=\"");
      // The bottom padding of the header slider is a percentage computed from the slide list by
      // getPercentComplete.
      buffer.append("padding-bottom: " + getPercentComplete(diapoFiles) + "%;");
      buffer.append("\">\n");

      buffer.append("<div class=\"swiper-wrapper\">\n");

      // Each header slide becomes one swiper-slide div; its legend block is added only when the
      // legend is non-empty.
      Iterator iterator = diapoFiles.listIterator();
      while (iterator.hasNext()) {
        Slideshow.Slide slide = (Slideshow.Slide)iterator.next();
        buffer.append("<div class=\"swiper-slide\">\n");

        String legende = slide.legend;

        if ((legende != null) && (legende.length() != 0))
        {
          buffer.append("<div class=\"swiper-legende\">\n");
          buffer.append("<div class=\"swiper-legende-text\">");
          buffer.append(slide.legend);
          buffer.append("</div>\n");
          buffer.append("</div>");
        }

        buffer.append("<img src=\"");
        buffer.append(slide.imageUrl);
        buffer.append("\">");

        buffer.append("</div>\n");
      }
      buffer.append("</div>\n");

      buffer.append("<div class=\"swiper-pagination  display_none\">\n");
      buffer.append("<div class=\"clear\"></div>\n");
      buffer.append("</div>\n");
      buffer.append("</div>");
    }
    // The question caption is shown only when it still has text after trimming, so a question made
    // only of spaces is dropped.
    buffer.append("<div class=\"page_title_wrapper\">\n");
    buffer.append("<div class=\"page_title\">");
    buffer.append(title);
    buffer.append("</div>\n");

    if ((quizQuestion != null) && (quizQuestion.trim().length() != 0)) {
      buffer.append("<div class=\"page_caption\">");
      buffer.append(quizQuestion);
      buffer.append("</div>");
    }
    buffer.append("</div>\n");

    // The zoom link starts hidden and opens the fullscreen slideshow for the page id id_page_quiz.
    buffer.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_quiz');\">\n");
    buffer.append("</a>\n");

    buffer.append("</div>\n");

    buffer.append("<div class=\"liste liste_etroite colonnes-2\">\n");

    // Each entry is rendered according to its runtime class: point entries become links, video
    // entries become buttons and audio entries become player blocks.
    if ((entries != null) && (entries.size() != 0)) {
      Iterator iterator = entries.listIterator();
      while (iterator.hasNext()) {
        PoiListRenderer.Entry entry = (PoiListRenderer.Entry)iterator.next();

        if ((entry instanceof PoiListRenderer.PoiEntry)) {
          buffer.append("<a id=\"");
          // The anchor id is liste_item_ followed by the entry id, and the entry description is
          // added as an extra CSS class.
          buffer.append("liste_item_" + ((PoiListRenderer.PoiEntry)entry).id);
          buffer.append("\" class=\"");
          buffer.append("liste_item " + entry.description);
          buffer.append("\" href=\"");

          PoiListRenderer.Entry localinkEntry = (PoiListRenderer.PoiEntry)entry;

          buffer.append(localinkEntry.url);
          buffer.append("\">\n");

          buffer.append("<div class=\"liste_item_highlight\"></div>\n");
          buffer.append("<div class=\"icon_visited\"></div>\n");

          buffer.append("<div class=\"liste_item_icone_container\">\n");
          buffer.append("<div class=\"liste_item_icone\">\n");
          buffer.append("</div>\n");
          buffer.append("</div>\n");

          buffer.append("<div class=\"liste_item_text\">\n");

          // The text line is written only when the name is non-null; otherwise the text container
          // stays empty.
          if (localinkEntry.name != null) {
            buffer.append("<div class=\"liste_item_text_line\">");

            buffer.append(localinkEntry.name);
            buffer.append("</div>");
          }

          buffer.append("</div>\n");

          buffer.append("</a>");
        }

        if ((entry instanceof PoiListRenderer.VideoEntry)) {
          buffer.append("<a class=\"");
          buffer.append("liste_item liste_button_action_video " + entry.description);
          buffer.append("\" href=\"#\" onclick=\"");
          PoiListRenderer.VideoEntry videoEntry = (PoiListRenderer.VideoEntry)entry;
          // The video index passed to camPlayVideo ties this button to the data emitted later by
          // buildVideoScript.
          buffer.append("javascript:camPlayVideo(this," + videoEntry.index + ");");

          buffer.append("\">\n");

          buffer.append("<div class=\"liste_item_highlight\"></div>\n");
          buffer.append("<div class=\"icon_visited\">\n");
          buffer.append("</div>\n");

          buffer.append("<div class=\"liste_item_icone_container\">\n");
          buffer.append("<div class=\"liste_item_icone\">\n");
          buffer.append("</div>\n");
          buffer.append("</div>\n");

          buffer.append("<div class=\"liste_item_text\">\n");

          buffer.append("<div class=\"liste_item_text_line\">");
          buffer.append(videoEntry.name);
          buffer.append("</div>\n");

          buffer.append("</div>\n");

          buffer.append("<div class=\"icon_visited\"></div>\n");
          buffer.append("</a>");
        }
        if ((entry instanceof PoiListRenderer.AudioEntry)) {
          buffer.append("<div id=\"");
          // The container id audio_player_<index> and the index passed to playPausePlayerAudio
          // have to match the data written by buildAudioScript.
          buffer.append("audio_player_" + ((PoiListRenderer.AudioEntry)entry).index);
          buffer.append("\" class=\"");
          buffer.append("liste_item audio_player_container " + entry.description);
          buffer.append("\">\n");

          buffer.append("<div class=\"liste_item_highlight\"></div>\n");
          buffer.append("<div class=\"icon_visited\">\n");
          buffer.append("</div>\n");

          buffer.append("<div class=\"audio_player_play_and_time_wrapper\">\n");
          buffer.append("<div class=\"audio_player_play_button_container\">\n");
          buffer.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
          PoiListRenderer.AudioEntry audioEntry = (PoiListRenderer.AudioEntry)entry;
          buffer.append("javascript:playPausePlayerAudio(" + audioEntry.index + ");");
          buffer.append("\">\n");
          buffer.append("</a>\n");
          buffer.append("</div>\n");
          buffer.append("<div class=\"audio_player_time_wrapper\">\n");
          // The total time starts at 00:00 and the range input runs from 0 to 100 in steps of 1.
          buffer.append("<span class=\"audio_player_time_total\">00:00</span>\n");
          buffer.append("</div>\n");
          buffer.append("</div>\n");
          buffer.append("<div class=\"audio_player_info_container\">\n");
          buffer.append("<div class=\"audio_player_title\">");
          buffer.append(audioEntry.name);
          buffer.append("</div>\n");
          buffer.append("</div>\n");
          buffer.append("<div class=\"audio_player_progressbar_wrapper\">\n");
          buffer.append("<div class=\"audio_player_progressbar_total\">\n");
          buffer.append("<div class=\"audio_player_progressbar_current\">\n");
          buffer.append("</div>\n");
          buffer.append("<input type=\"range\" class=\"audio_player_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
          buffer.append("</div>\n");
          buffer.append("</div>\n");
          buffer.append("</div>");
        }
      }
    }
    buffer.append("</div>\n");

    // The description block is skipped only when the description is null; an empty string still
    // renders an empty div.
    if (description != null) {
      buffer.append("<div class=\"description\">");
      buffer.append(description);
      buffer.append("</div>");
    }

    buffer.append("<div class=\"liste liste_etroite colonnes-1\">\n");
    buffer.append("<a class=\"button_action button_quiz\" href=\"");

    // The first two answer links get &TS= plus the current time in milliseconds. A stored link
    // "quiz?id=5" therefore becomes "quiz?id=5&TS=" followed by that number, which changes on
    // every render.
    buffer.append("javascript:jsGo.go('" + answers[0][0] + "&TS=" + System.currentTimeMillis() + "')");

    buffer.append("\">\n");
    buffer.append("<div class=\"button_action_container\">\n");

    buffer.append("<div class=\"button_action_text\">");
    buffer.append(answers[0][1]);

    buffer.append("</div>\n");

    buffer.append("</div>\n");
    buffer.append("</a>\n");

    buffer.append("<a class=\"button_action button_quiz\" href=\"");

    buffer.append("javascript:jsGo.go('" + answers[1][0] + "&TS=" + System.currentTimeMillis() + "')");

    buffer.append("\">\n");
    buffer.append("<div class=\"button_action_container\">\n");

    buffer.append("<div class=\"button_action_text\">");
    buffer.append(answers[1][1]);

    buffer.append("</div>\n");

    buffer.append("</div>\n");
    buffer.append("</a>\n");

    // The third answer button is added only when answers has at least three rows; rows after the
    // third are not rendered.
    if (answers.length >= 3) {
      buffer.append("<a class=\"button_action button_quiz\" href=\"");

      // The third answer's link is passed to jsGo.go exactly as stored.
      buffer.append("javascript:jsGo.go('" + answers[2][0] + "')");

      buffer.append("\">\n");

      buffer.append("<div class=\"button_action_container\">\n");

      if (answers.length >= 3)
      {
        buffer.append("<div class=\"button_action_text\">");

        buffer.append(answers[2][1]);

        buffer.append("</div>");
      }

      buffer.append("</div>\n");

      buffer.append("</a>");
    }

    buffer.append("</div>\n");

    buffer.append("</div>\n");

    // The bottom bar appears only when at least one of its two buttons applies: back uses a link
    // built from the context map, and continue uses getCurrentLinkUrl.
    if ((isAlternate()) || (isActive())) {
      buffer.append("<div class=\"bottom_button_wrapper\">\n");
      buffer.append("<div class=\"bottom_button_container\">\n");

      if (isAlternate()) {
        buffer.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");

        buffer.append("javascript:jsGo.go('" + buildBackLink(map) + "')");

        buffer.append("\">");
        buffer.append("<span>" + Localizer.translate("poi.back") + "</span>");
        buffer.append("</a>");
      }

      if (isActive()) {
        buffer.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");

        buffer.append("javascript:jsGo.go('" + getCurrentLinkUrl() + "')");

        buffer.append("\">");
        buffer.append("<span>" + Localizer.translate("poi.next") + "</span>");
        buffer.append("</a>");
      }
      buffer.append("</div>\n");
      buffer.append("</div>");
    }

    // Each of the four menu items gets its CSS class from a helper and receives an href only when
    // its matching check passes; otherwise the anchor has no link.
    buffer.append("<nav class=\"main_menu  main_menu_4 \">\n");

    buffer.append("<a class=\"");
    buffer.append(getMenuItemClass(objList));
    buffer.append("\"");

    if (isAvailable(objList))
    {
      buffer.append(" href=\"");
      buffer.append("javascript:jsGo.go('getHomePage')");
      buffer.append("\"");
    }

    buffer.append(">\n");

    buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    buffer.append("<span>");
    buffer.append(Localizer.translate("menu.home.title"));
    buffer.append("</span>\n");
    buffer.append("</a>\n");

    buffer.append("<a class=\"");
    buffer.append(getMenuItemClassCurrent(objList));
    buffer.append("\"");

    if (isReady(objList))
    {
      buffer.append(" href=\"");
      buffer.append("javascript:jsGo.go('getMapPage')");
      buffer.append("\"");
    }

    buffer.append(">\n");

    buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    buffer.append("<span>");
    buffer.append(Localizer.translate("menu.map.title"));
    buffer.append("</span>\n");
    buffer.append("</a>\n");

    buffer.append("<a class=\"");
    buffer.append(getMenuItemClassActive(id, objList));
    buffer.append("\"");

    if (isDifferentSource(id, objList))
    {
      buffer.append(" href=\"");
      // Unlike the other menu items, the steps href is the raw value from getHomeLink and is not
      // wrapped in a jsGo.go call.
      buffer.append(getHomeLink(objList));
      buffer.append("\"");
    }

    buffer.append(">\n");

    buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    buffer.append("<span>");
    buffer.append(Localizer.translate("menu.steps.title"));
    buffer.append("</span>\n");
    buffer.append("</a>\n");

    buffer.append("<a class=\"");
    buffer.append(getMenuItemClassFor(id, objList));
    buffer.append("\"");

    if (isAllowed(id, objList))
    {
      buffer.append(" href=\"");
      // The lexicon item always points to the same fixed info page id.
      buffer.append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')");
      buffer.append("\"");
    }

    buffer.append(">\n");

    buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    buffer.append("<span>");
    buffer.append(Localizer.translate("menu.lexique.title"));
    buffer.append("</span>\n");
    buffer.append("</a>\n");

    buffer.append("<div class=\"clear\"></div>\n");
    buffer.append("</nav>\n");
    // The fullscreen container is emitted with an empty wrapper; the fullscreen slide list reaches
    // the page only through the script built by buildSwiperScript.
    if (hasFS) {
      buffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
      buffer.append("<div class=\"swiper-wrapper\"></div>\n");
      buffer.append("<div class=\"swiper-pagination\"></div>\n");
      buffer.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_quiz');\">\n");
      buffer.append("</a>\n");
      buffer.append("</div>");
    }

    buffer.append("</div>\n");

    // The video data script and the video library are placed after all the markup, including the
    // video buttons they drive.
    if (hasVideo) {
      buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
      buffer.append(buildVideoScript(entries));
      buffer.append("</script>");
    }
    if (hasVideo) {
      buffer.append("<script type=\"text/javascript\" src=\"");
      buffer.append(resolver.resolve("/js/briravio_video.min.js", true));
      buffer.append("\"></script>");
    }

    // When the DOM is ready, ghost clicks are suppressed for 500 ms, the scroll handling for the
    // bottom bar is set up, and the thumbnail slideshow and audio players are started only if the
    // head flags say they exist.
    buffer.append("<script>\n")
      .append("        $(document).ready(function() {\n")
      .append("            preventGhostClick(500);\n")
      .append("            if (hasDiapo)\n")
      .append("                initDiaporamaThumb('id_page_quiz', diapoDelai, hasFS);\n")
      .append("            displayBottomButtonWrapperScroll('id_page_quiz');\n")
      .append("            if (hasAudio) {\n")
      .append("                initPlayerAudio();\n")
      .append("                bindProgressbarTap();\n")
      .append("            }\n")
      .append("        });\n")
      .append("    </script>\n")
      .append("</body>\n")
      .append("</html>\n");

    // The finished HTML is paired with the original request as the response.
    return new NamedItem(buffer.toString(), req);
  }
}
