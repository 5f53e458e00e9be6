/*
 * Builds one complete HTML page for a list request and returns it, paired with the request, as a
 * NamedItem. The create method first reads the request tree's child attributes and the context
 * objects found through the ObjectList, loads entries with an inherited query helper, and may
 * decode two slideshow media files. It then appends head, header, entry list, bottom buttons, menu
 * and a startup script to a single buffer in document order. Flags computed early (hasDiaporama,
 * hasFullscreenDiaporama, hasAudio_, hasVideo) decide which script blocks and markup sections are
 * written.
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
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import media.SwfFile;
import query.ListQuery;
import request.Request;
import resource.PathResolver;
import tree.Attribute;
import tree.Tree;

/**
 * Leans on inherited members of PoiListRenderer: the flagLoaded field and helpers such as
 * getEntries, updateCurrentLink, isAlternate, isActive, getCurrentLinkUrl and the menu predicates.
 */
public class PoiNavigationPage extends PoiListRenderer {

  /**
   * The casts below are unchecked, so the context must be an ObjectList and the request a Tree, or
   * a ClassCastException is thrown. A slideshow file that fails to decode aborts the page with
   * ConfigException code 3 instead of rendering it without slides.
   */
  @Override
  public Response create(Request requestTree, Resolver.Context2 context)
      throws ConfigException {
    ObjectList objectList = (ObjectList) context;
    PortalContext portalContext = objectList.findInstance(PortalContext.class);
    // The session broker is used only to build the ListQuery below.
    Broker broker = portalContext.getSession();
    Tree requestTree_ = (Tree) requestTree;
    // Child nodes 1 and 2 hold the inline and fullscreen slideshow references; either may be null,
    // which simply disables that slideshow.
    Attribute diaporamaAtt = requestTree_.getChildNode(1);
    Attribute fsDiaporamaAtt = requestTree_.getChildNode(2);
    // The entries loaded here drive both the audio and video flags and the list markup further
    // down.
    ListQuery listQuery = new ListQuery(requestTree_.getId(), requestTree_.getAttribute(1), broker);
    List<Entry> entries = getEntries(listQuery, objectList);
    // Both statements change inherited state, and both run before any markup is built.
    flagLoaded = true;
    updateCurrentLink(requestTree_, 2);
    boolean hasAudio_ = hasAudio(entries);
    boolean hasVideo = hasVideo(entries);
    String title = requestTree_.getName();
    String description = requestTree_.getDescription();
    String id = requestTree_.getId();
    Settings2 settings = objectList.findInstance(Settings2.class);
    // Two resolvers are in play: this one, taken from the settings source, resolves the static css
    // and js assets, while pageResolver resolves slide images and the orientation image.
    PathResolver pathResolver = (PathResolver) settings.getSource();
    PathResolver pageResolver = objectList.findInstance(PathResolver.class);
    // May be null; the body class falls back to fontSize_M in that case.
    FontSizeSettings fontSize = objectList.findInstance(FontSizeSettings.class);
    // diaporama
    List<Slide> diapo = null;
    SwfFile df = null;
    // Only the exact value diaporama.swf enables the inline slideshow; null, empty or any other
    // value leaves diapo null and df unset.
    if (diaporamaAtt != null
        && diaporamaAtt.getValue() != null
        && diaporamaAtt.getValue().length() != 0
        && diaporamaAtt.getValue().equals("diaporama.swf")) {
      // The media is looked up by the attribute value and decoded with the attribute name; a false
      // result throws rather than falling through.
      df = settings.getMedia(diaporamaAtt.getValue());
      if (df.decode(diaporamaAtt.getName())) {
        diapo = Slideshow.buildSlidesLocalized(df, pageResolver);
      } else {
        throw new ConfigException(3, "poi diaporama can't be decoded");
      }
    }
    // The 3000 ms default is kept unless there is more than one slide. Example: a file with one
    // slide keeps 3000, while three slides take their delay from getPauseDelay(df). df is never
    // null here, because diapo is only set after df decodes.
    int tempoDiapoMs = 3000;
    if (diapo != null && diapo.size() > 1) {
      tempoDiapoMs = getPauseDelay(df);
    }
    // A decoded file that yields zero slides counts as no slideshow.
    boolean hasDiaporama = (diapo != null && diapo.size() > 0);
    boolean hasFullscreenDiaporama = false;
    List<Slide> fsdiapo = null;
    if (fsDiaporamaAtt != null
        && fsDiaporamaAtt.getValue() != null
        && fsDiaporamaAtt.getValue().length() != 0
        && fsDiaporamaAtt.getValue().equals("diaporama.swf")) {
      // Unlike hasDiaporama, this flag is set before decoding and does not depend on the slide
      // count. A decode failure throws, so it never stays true with a null fsdiapo.
      hasFullscreenDiaporama = true;
      SwfFile fdf = settings.getMedia(fsDiaporamaAtt.getValue());
      if (fdf.decode(fsDiaporamaAtt.getName())) {
        fsdiapo = Slideshow.buildSlidesLocalized(fdf, pageResolver);
      } else {
        throw new ConfigException(3, "poi diaporama fs can't be decoded");
      }
    }
    // The context map carries three optional keys, onresume, pushed and gb. Each one counts as set
    // only when it is non-null and non-empty.
    Map map = objectList.findInstance(Map.class);
    String backLink = (String) map.get("onresume");
    boolean alternate_ = backLink != null && backLink.length() != 0;
    String pushed = (String) map.get("pushed");
    boolean pushed_ = pushed != null && pushed.length() != 0;
    String gbURL = (String) map.get("gb");
    boolean gbURL_ = gbURL != null && gbURL.length() != 0;
    // a pushed page that is neither resumed nor coming back plays the default sound
    if (pushed_ && !alternate_ && !gbURL_) {
      // The same settings source is cast to PathResolver above, so when this branch runs it must
      // also be a FileRoot.
      FileRoot fileRoot = (FileRoot) settings.getSource();
      String filePath = fileRoot.toAbsolutePath(settings.getDefaultSound());
      // The sound is started while the page is still being built, before the response is returned.
      FeedbackPlayer.playShared(filePath);
    }

    // Child node 3 is optional; an empty or missing value means no orientation image is written.
    Attribute orientationImageAtt = requestTree_.getChildNode(3);
    String orientationImage = null;
    if (orientationImageAtt != null
        && orientationImageAtt.getValue() != null
        && orientationImageAtt.getValue().length() != 0) {
      orientationImage = pageResolver.resolve(orientationImageAtt.getValue(), true);
    }
    // The score is passed straight into getScrollScript for the head.
    float score = getScore(requestTree_.getId(), entries, objectList);

    // The whole page is built by appending to this one buffer, so statement order below is
    // document order.
    StringBuffer response = new StringBuffer();
    response.append("<!doctype html>\n");
    response.append("<html lang=\"fr\">\n");
    response.append("<head>\n");
    response.append("<meta charset=\"UTF-8\">\n");
    response.append(
        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
    response.append("<link type=\"text/css\" href=\"");
    response.append(pathResolver.resolve("/css/reset.min.css", true));
    response.append("\" rel=\"stylesheet\">\n");
    response.append("<link type=\"text/css\" href=\"");
    response.append(pathResolver.resolve("/css/layout.min.css", true));
    response.append("\" rel=\"stylesheet\">\n");
    response.append("<script>");
    response.append(getScrollScript(score));
    response.append("</script>\n");
    response.append("<script>");
    // The flag script is always written, and it comes before every conditional script and library.
    response.append(buildFlagScriptWithAudio(hasDiaporama, hasFullscreenDiaporama, hasAudio_));
    response.append("</script>\n");
    if (hasDiaporama) {
      response.append("<script>");
      // The thumbnail script gets the slide list and the delay chosen above.
      response.append(buildThumbScript(diapo, tempoDiapoMs));
      response.append("</script>");
    }
    if (hasFullscreenDiaporama) {
      response.append("<script>");
      response.append(buildSwiperScript(fsdiapo));
      response.append("</script>");
    }
    // The inline audio script comes before the audio library, which is loaded in the next block
    // under the same flag.
    if (hasAudio_) {
      response.append("<script>");
      response.append(buildAudioScript(entries));
      response.append("</script>");
    }
    if (hasAudio_) {
      response.append("<script type=\"text/javascript\" src=\"");
      response.append(pathResolver.resolve("/js/briravio_audio.min.js", true));
      response.append("\"></script>");
    }
    // These four libraries load on every page, whatever the flags.
    response.append("<script type=\"text/javascript\" src=\"");
    response.append(pathResolver.resolve("/js/jquery.min.js", true));
    response.append("\"></script>\n");
    response.append("<script type=\"text/javascript\" src=\"");
    response.append(pathResolver.resolve("/js/swiper.min.js", true));
    response.append("\"></script>\n");
    response.append("<script type=\"text/javascript\" src=\"");
    response.append(pathResolver.resolve("/js/jquery.tap.min.js", true));
    response.append("\"></script>\n");
    response.append("<script type=\"text/javascript\" src=\"");
    response.append(pathResolver.resolve("/js/briravio.min.js", true));
    response.append("\"></script>\n");
    response.append("</head>\n");
    response.append("<body id=\"id_page_poi_nav\" class=\"");
    // Example: with no FontSizeSettings and language code FR, the class list starts with
    // fontSize_M page_poi body_fr.
    response.append(
        ((fontSize != null) ? (fontSize.getBodyClass()): "fontSize_M")
            + " page_poi body_"
            + Localizer.getLanguageCode().toLowerCase()
            + " body_with_bottom_button_wrapper");
    response.append("\" ontouchstart=\"\">\n");
    response.append("<div class=\"body_background_wrapper\">\n");
    response.append("<div class=\"body_background\">\n");
    response.append("</div>\n");
    response.append("</div>\n");
    response.append("<div class=\"wrapper\">\n");
    response.append("<div class=\"main_content\">\n");
    response.append("<div class=\"header_wrapper\">\n");
    if (hasDiaporama) {
      response.append("<div class=\"swiper-container\" style=\"");
      // The container's padding-bottom comes from getPercentComplete(diapo); a result of 56 writes
      // padding-bottom: 56%;.
      int completePct = getPercentComplete(diapo);
      response.append("padding-bottom: " + completePct + "%;");
      response.append("\">\n");
      response.append("<div class=\"swiper-wrapper\">\n");
      ListIterator<Slide> it = diapo.listIterator();
      while (it.hasNext()) {
        Slide slide = it.next();
        response.append("<div class=\"swiper-slide\">\n");
        // The legend block is written only for a non-empty legend, but the image tag is written
        // for every slide.
        if (slide.legend != null && slide.legend.length() != 0) {
          response.append("<div class=\"swiper-legende\">\n");
          response.append("<div class=\"swiper-legende-text\">");
          response.append(slide.legend);
          response.append("</div>\n");
          response.append("</div>");
        }
        response.append("<img src=\"");
        response.append(slide.imageUrl);
        response.append("\">");
        response.append("</div>\n");
      }
      response.append("</div>\n");
      // Pagination is written with the display_none class, so it starts out hidden.
      response.append("<div class=\"swiper-pagination  display_none\">\n");
      response.append("<div class=\"clear\"></div>\n");
      response.append("</div>\n");
      response.append("</div>");
    }
    if (orientationImage != null) {
      response.append("<img class=\"incrustation-image-navigation\" src=\"");
      response.append(orientationImage);
      response.append("\" alt=\"Image d'orientation\">");
    }
    response.append("<div class=\"page_title_wrapper\">\n");
    response.append("<div class=\"page_title\">");
    response.append(title);
    response.append("</div>\n");
    response.append("</div>\n");
    // The zoom link is always written, hidden, even when there is no fullscreen slideshow. It
    // passes the body id used above.
    response.append(
        "<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_poi_nav');\">\n");
    response.append("</a>\n");
    response.append("</div>\n");
    response.append(
        "<div class=\"liste liste_etroite colonnes-2\">\n");
    // With null or empty entries the list container is written with no items.
    if (entries != null && entries.size() != 0) {
      ListIterator<Entry> it0 = entries.listIterator();
      while (it0.hasNext()) {
        Entry anEntry = it0.next();
        // video
        if (anEntry instanceof VideoEntry) {
          response.append("<a class=\"");
          response.append("liste_item liste_button_action_video "+anEntry.description);
          response.append("\"");
          response.append(" href=\"#\"");
          response.append(
              " onclick=\"");
          VideoEntry entry = (VideoEntry) anEntry;
          // The entry index is inlined into the click handler; index 4 gives
          // javascript:camPlayVideo(this,4);.
          response.append("javascript:camPlayVideo(this,"+entry.index+");");
          response.append("\">\n");
          response.append("<div class=\"liste_item_highlight\"></div>\n");
          response.append("<div class=\"icon_visited\">\n");
          response.append("</div>\n");
          response.append("<div class=\"liste_item_icone_container\">\n");
          response.append("<div class=\"liste_item_icone\">\n");
          response.append("</div>\n");
          response.append("</div>\n");
          response.append("<div class=\"liste_item_text\">\n");
          response.append("<div class=\"liste_item_text_line\">");
          response.append(entry.name);
          response.append("</div>\n");
          response.append("</div>\n");
          response.append("</a>");
        }
        // POI
        if (anEntry instanceof PoiEntry) {
          response.append("<a id=\"");
          PoiEntry entry = (PoiEntry) anEntry;
          // Example: entry id 7 becomes the element id liste_item_7.
          response.append("liste_item_" + entry.id);
          response.append("\" class=\"");
          response.append("liste_item " + entry.description);
          response.append("\" href=\"");
          response.append(entry.url);
          response.append("\">\n");
          response.append("<div class=\"liste_item_highlight\"></div>\n");
          response.append("<div class=\"icon_visited\">\n");
          response.append("</div>\n");
          response.append("<div class=\"liste_item_icone_container\">\n");
          response.append("<div class=\"liste_item_icone\">\n");
          response.append("</div>\n");
          response.append("</div>\n");
          response.append("<div class=\"liste_item_text\">\n");
          // Of the three entry kinds, only this one guards against a null name; a null name here
          // omits the text line.
          if (entry.name != null) {
            response.append("<div class=\"liste_item_text_line\">");
            response.append(entry.name);
            response.append("</div>");
          }
          response.append("</div>\n");
          response.append("</a>");
        }
        // audio
        if (anEntry instanceof AudioEntry) {
          response.append("<div id=\"");
          AudioEntry entry = (AudioEntry) anEntry;
          // Example: index 2 yields the container id audio_player_2 and the handler
          // playPausePlayerAudio(2).
          response.append("audio_player_" + entry.index);
          response.append("\" class=\"");
          response.append("liste_item audio_player_container "+anEntry.description);
          response.append("\">\n");
          response.append("<div class=\"liste_item_highlight\"></div>\n");
          response.append("<div class=\"icon_visited\">\n");
          response.append("</div>\n");
          response.append("<div class=\"audio_player_play_and_time_wrapper\">\n");
          response.append("<div class=\"audio_player_play_button_container\">\n");
          response.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
          response.append("javascript:playPausePlayerAudio("+entry.index+");");
          response.append("\">\n");
          response.append("</a>\n");
          response.append("</div>\n");
          response.append("<div class=\"audio_player_time_wrapper\">\n");
          // The total time is written as a fixed 00:00 placeholder.
          response.append("<span class=\"audio_player_time_total\">00:00</span>\n");
          response.append("</div>\n");
          response.append("</div>\n");
          response.append("<div class=\"audio_player_info_container\">\n");
          response.append("<div class=\"audio_player_title\">");
          response.append(entry.name);
          response.append("</div>\n");
          response.append("</div>\n");
          response.append("<div class=\"audio_player_progressbar_wrapper\">\n");
          response.append("<div class=\"audio_player_progressbar_total\">\n");
          response.append("<div class=\"audio_player_progressbar_current\">\n");
          response.append("</div>\n");
          response.append(
              "<input type=\"range\" class=\"audio_player_progressbar\" value=\"0\" max=\"100\" min=\"0\" step=\"1\">\n");
          response.append("</div>\n");
          response.append("</div>\n");
          response.append("</div>");
        }
      }
    }
    response.append("</div>\n");
    // A null description skips the whole block, while a non-null one is written as given.
    if(description != null) {
      response.append("<div class=\"description\">");
      response.append(description);
      response.append("</div>");
    }
    response.append("</div>\n");
    // The wrapper is written only when at least one button will appear. It uses the inherited
    // isAlternate and isActive, not the local alternate_ flag computed from the map.
    if (isAlternate() || isActive()) {
      response.append("<div class=\"bottom_button_wrapper\">\n");
      response.append("<div class=\"bottom_button_container\">\n");
      if (isAlternate()) {
        response.append(
            "<a class=\"bottom_button  bottom_button_retour\" href=\"");
        // The back target is produced by buildBackLink from the same context map read earlier.
        response.append("javascript:jsGo.go('" + buildBackLink(map) + "')");
        response.append("\">");
        response.append("<span>" + Localizer.translate("poi.back") + "</span>");
        response.append("</a>");
      }
      if (isActive()) {
        response.append(
            "<a class=\"bottom_button  bottom_button_continuer\" href=\"");
        // The continue target is the link prepared by the earlier updateCurrentLink call.
        response.append("javascript:jsGo.go('" + getCurrentLinkUrl() + "')");
        response.append("\">");
        response.append("<span>" + Localizer.translate("poi.next") + "</span>");
        response.append("</a>");
      }
      response.append("</div>\n");
      response.append("</div>");
    }
    // The menu always has four anchors. Each one always gets its class, but an href only when its
    // predicate passes; otherwise the anchor is written without a link.
    response.append("<nav class=\"main_menu  main_menu_4 \">\n");
    response.append("<a class=\"");
    response.append(getMenuItemClass(objectList));
    response.append("\"");
    if (isAvailable(objectList)) {
      response.append(" href=\"");
      response.append("javascript:jsGo.go('getHomePage')");
      response.append("\"");
    }
    response.append(">\n");
    response.append("<div class=\"main_menu_item_icon\"></div>\n");
    response.append("<span>");
    response.append(Localizer.translate("menu.home.title"));
    response.append("</span>\n");
    response.append("</a>\n");
    response.append("<a class=\"");
    response.append(getMenuItemClassCurrent(objectList));
    response.append("\"");
    if (isReady(objectList) ) {
      response.append(" href=\"");
      response.append("javascript:jsGo.go('getMapPage')");
      response.append("\"");
    }
    response.append(">\n");
    response.append("<div class=\"main_menu_item_icon\"></div>\n");
    response.append("<span>");
    response.append(Localizer.translate("menu.map.title"));
    response.append("</span>\n");
    response.append("</a>\n");
    response.append("<a class=\"");
    response.append(getMenuItemClassActive(id, objectList));
    response.append("\"");
    // The steps entry gets a link only when isDifferentSource holds for this page id, and the link
    // target comes from getHomeLink.
    if (isDifferentSource(id, objectList)) {
      response.append(" href=\"");
      response.append(getHomeLink(objectList));
      response.append("\"");
    }
    response.append(">\n");
    response.append("<div class=\"main_menu_item_icon\"></div>\n");
    response.append("<span>");
    response.append(Localizer.translate("menu.steps.title"));
    response.append("</span>\n");
    response.append("</a>\n");
    response.append("<a class=\"");
    response.append(getMenuItemClassFor(id, objectList));
    response.append("\"");
    // The lexicon link target is a fixed string and does not depend on the page id; only whether
    // it appears does.
    if (isAllowed(id, objectList)) {
      response.append(" href=\"");
      response.append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')");
      response.append("\"");
    }
    response.append(">\n");
    response.append("<div class=\"main_menu_item_icon\"></div>\n");
    response.append("<span>");
    response.append(Localizer.translate("menu.lexique.title"));
    response.append("</span>\n");
    response.append("</a>\n");
    response.append("<div class=\"clear\"></div>\n");
    response.append("</nav>\n");
    // The fullscreen container is written hidden, with an empty slide wrapper; only the close link
    // has markup of its own here.
    if (hasFullscreenDiaporama) {
      response.append(
          "<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
      response.append("<div class=\"swiper-wrapper\"></div>\n");
      response.append("<div class=\"swiper-pagination\"></div>\n");
      response.append(
          "<a class=\"swiper-loupe icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_poi_nav');\">\n");
      response.append("</a>\n");
      response.append("</div>");
    }
    response.append("</div>\n");

    // The video script and library go after the page content, unlike the audio ones, which sit in
    // the head.
    if (hasVideo) {
      response.append("<script type=\"text/javascript\" language=\"JavaScript\">");
      response.append(buildVideoScript(entries));
      response.append("</script>");
    }
    if (hasVideo) {
      response
          .append("<script type=\"text/javascript\" src=\"");
      response.append(pathResolver.resolve("/js/briravio_video.min.js", true));
      response
          .append("\"></script>");
    }

    // This ready handler reads the globals hasDiapo, diapoDelai, hasFS, hasAudio,
    // hasLongDescription, hasElementToScrollTo and posToScrollTo. None of them is declared in the
    // markup written here; the head scripts built earlier run before this handler.
    response.append("<script>\n");
    response.append("        $(document).ready(function() {\n");
    response.append("            preventGhostClick(500);\n");
    response.append("            if (hasDiapo)\n");
    response.append("                initDiaporamaThumb('id_page_poi_nav', diapoDelai, hasFS);\n");
    response.append("            displayBottomButtonWrapperScroll('id_page_poi_nav');\n");
    response.append("            if (hasAudio) {\n");
    response.append("                initPlayerAudio();\n");
    response.append("                bindProgressbarTap();\n");
    response.append("            }\n");
    response.append("            if (hasLongDescription)\n");
    response.append("                bindLongDescription();\n");
    response.append("            if (hasElementToScrollTo)\n");
    response.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
    response.append("        });\n");
    response.append("    </script>\n");
    response.append("</body>\n");
    response.append("</html>\n");

    // The finished HTML is returned paired with the original request object, not the cast tree.
    return new NamedItem(response.toString(), requestTree);
  }
}
