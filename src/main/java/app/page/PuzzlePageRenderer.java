/*
 * Builds the full HTML page for a drag-and-drop ordering game and returns it as a single string.
 * create reads image and legend values from numbered child nodes of the tree. It picks three, four
 * or five pieces from which legends are filled, and turns on a photo gallery only when child 13
 * names the expected media file. It then appends, in order, the head, the game area with drop
 * zones, shuffled shadow slots and drag pieces, the end screen, the start screen and the
 * PhotoSwipe dialog markup. The result is wrapped in a NamedItem together with the incoming
 * request.
 */
package app.page;

import app.slideshow.model.Resolver;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.web.Localizer;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import resource.PathResolver;
import request.Request;
import tree.Attribute;
import tree.Tree;

import java.util.List;

/**
 * Page renderer for the ordering game; it relies on helpers inherited from GalleryScriptBase for
 * shuffling, titles, drop-element naming and gallery script text.
 */
public class PuzzlePageRenderer extends GalleryScriptBase {

  @Override
  public Response create(Request treeContext, Resolver.Context2 objectContext) throws ConfigException {
    // Both casts throw ClassCastException if the caller passes other implementations, so callers
    // must supply an ObjectList and a Tree.
    ObjectList ol = (ObjectList) objectContext;
    Tree tree = (Tree) treeContext;
    Attribute attr;


    // Odd child nodes 1, 3, 5, 7 and 9 hold the drop-zone images; a missing node gives null, which
    // is later passed to webPath.resolve as is.
    String gID1 = (attr = tree.getChildNode(1)) != null ? attr.getValue() : null;
    String gID2 = (attr = tree.getChildNode(3)) != null ? attr.getValue() : null;
    String gID3 = (attr = tree.getChildNode(5)) != null ? attr.getValue() : null;
    String gID4 = (attr = tree.getChildNode(7)) != null ? attr.getValue() : null;
    String gID5 = (attr = tree.getChildNode(9)) != null ? attr.getValue() : null;

    // Even child nodes 2 to 10 hold the legend images, so gIDnLegend pairs with gIDn, and
    // drag_piece_n pairs with drop_zone_n.
    String gID1Legend = (attr = tree.getChildNode(2)) != null ? attr.getValue() : null;
    String gID2Legend = (attr = tree.getChildNode(4)) != null ? attr.getValue() : null;
    String gID3Legend = (attr = tree.getChildNode(6)) != null ? attr.getValue() : null;
    String gID4Legend = (attr = tree.getChildNode(8)) != null ? attr.getValue() : null;
    String gID5Legend = (attr = tree.getChildNode(10)) != null ? attr.getValue() : null;

    // Child 11 is the start-screen background and child 12 is the image shown on the end screen.
    String gIDStartBG = (attr = tree.getChildNode(11)) != null ? attr.getValue() : null;
    String gIDEndImage = (attr = tree.getChildNode(12)) != null ? attr.getValue() : null;

    // the number of pieces depends on which drag legends are present
    int pieceNumber = 5;
    // Only legends 4 and 5 are tested. If legend 4 is empty you get 3 pieces, even when legend 5
    // is set. If legend 4 is set and legend 5 is empty you get 4 pieces, otherwise 5.
    if (gID4Legend == null || gID4Legend.length() <= 0) {
      pieceNumber = 3;
    } else if (gID5Legend == null || gID5Legend.length() <= 0) {
      pieceNumber = 4;
    }

    // The allocated array is replaced at once by the helper's result. Later code reads indices up
    // to pieceNumber-1, so the returned array must hold at least pieceNumber entries.
    int[] randomizer = new int[pieceNumber];
    randomizer = createShuffledIndices(pieceNumber);

    // The url of this link is reused by both quit buttons, on the game screen and on the end
    // screen.
    Slideshow.PageLink quit = Slideshow.buildInfoLink(tree, 0, 1);

    final String pageTitle = tree.getName();
    // The text of element 1 serves as the hint on both the game and the start screen, and it is
    // appended without escaping.
    final String hintText = tree.getElement(1).getText();
    String pageCaption = getGalleryTitle(tree, ol);

    // Params
    Settings2 settings = ol.findInstance(Settings2.class);
    // The settings source resolves the bundled static assets (css, js, jeux images), while webPath
    // resolves the content values read from the tree; a missing Settings2 instance would fail here
    // with a NullPointerException.
    PathResolver fileSystemPath = (PathResolver) settings.getSource();
    PathResolver webPath = ol.findInstance(PathResolver.class);
    // May be null; the body class then falls back to fontSize_M.
    FontSizeSettings fontSizeSettings = ol.findInstance(FontSizeSettings.class);

    boolean gallery = false;

    List<Slideshow.Slide> slideList = null;

    // Only the exact value "diaporama.swf" enables the gallery. Any other value, or a missing
    // node, leaves gallery false and slideList null, so every later gallery branch is skipped.
    if ((attr = tree.getChildNode(13)) != null
      && attr.getValue() != null
      && attr.getValue().length() != 0
      && attr.getValue().equals("diaporama.swf")) {

      SwfFile swf = settings.getMedia(attr.getValue());

      // Decoding uses the attribute's name, and a failure aborts the whole render with
      // ConfigException code 3 rather than rendering without the gallery.
      if (!swf.decode(attr.getName())) {
        throw new ConfigException(3, "poi diaporama fs can't be decoded");
      }
      // The slide list feeds both the inline gallery array in the head and the loupe link on the
      // end screen.
      slideList = Slideshow.buildSlidesLocalized(swf, webPath);
      gallery = true;
    }

    StringBuffer buf = new StringBuffer();

    buf.append("<!doctype html>\n");
    buf.append("<html class=\"html_pagePuzzle\" lang=\"fr\">\n");
    buf.append("<head>\n");

    buf.append("<meta charset=\"UTF-8\">\n");
    buf.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");

    buf.append("<link type=\"text/css\" href=\"").append(fileSystemPath.resolve("/css/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
    buf.append("<link type=\"text/css\" href=\"").append(fileSystemPath.resolve("/css/jeux/jquery-ui.min.css", true)).append("\" rel=\"stylesheet\">\n");
    buf.append("<link type=\"text/css\" href=\"").append(fileSystemPath.resolve("/css/jeux/photoswipe.min.css", true)).append("\" rel=\"stylesheet\">\n");
    buf.append("<link type=\"text/css\" href=\"").append(fileSystemPath.resolve("/css/jeux/default-skin/default-skin.min.css", true)).append("\" rel=\"stylesheet\">\n");
    buf.append("<link type=\"text/css\" href=\"").append(fileSystemPath.resolve("/css/jeux/puzzle.min.css", true)).append("\" rel=\"stylesheet\">\n");


    // The gallery data script is emitted before the library and game scripts load.
    if (gallery) {
      buf.append("<script>").append(buildGalleryArray(slideList)).append("</script>");
    }

    // jQuery must load before jQuery UI and touch-punch, since those extend it; touch-punch in
    // turn patches jQuery UI, so this order matters.
    buf.append("<script type=\"text/javascript\" src=\"").append(fileSystemPath.resolve("/js/jquery.min.js", true)).append("\"></script>\n");
    buf.append("<script type=\"text/javascript\" src=\"").append(fileSystemPath.resolve("/js/jeux/jquery-ui.min.js", true)).append("\"></script>\n");
    buf.append("<script type=\"text/javascript\" src=\"").append(fileSystemPath.resolve("/js/jeux/jquery.ui.touch-punch.min.js", true)).append("\"></script>\n");

    buf.append("<script type=\"text/javascript\" src=\"").append(fileSystemPath.resolve("/js/jeux/photoswipe.min.js", true)).append("\"></script>\n");
    buf.append("<script type=\"text/javascript\" src=\"").append(fileSystemPath.resolve("/js/jeux/photoswipe-ui-default.min.js", true)).append("\"></script>\n");
    buf.append("<script type=\"text/javascript\" src=\"").append(fileSystemPath.resolve("/js/jeux/puzzle.min.js", true)).append("\"></script>\n");

    buf.append("</head>\n");
    // Example: with no font settings and language code "FR" the class becomes "fontSize_M body_fr
    // page_mise_en_ordre_5".
    buf.append("<body class=\"").append((fontSizeSettings != null ? fontSizeSettings.getBodyClass() : "fontSize_M") + " body_" + Localizer.getLanguageCode().toLowerCase() + "  page_mise_en_ordre_5").append("\">\n");

    buf.append("<div class=\"wrapper\">\n");
    buf.append("<div class=\"page_title_container \">\n");
    buf.append("<div class=\"page_title_wrapper\">\n");
    buf.append("<div class=\"page_title\">").append(pageTitle).append("</div>\n");
    // The caption block is emitted only when the caption is non-blank after trimming; the start
    // screen repeats the same check.
    if (pageCaption != null && pageCaption.trim().length() != 0) {
    buf.append("<div class=\"page_caption\">").append(pageCaption).append("</div>");
    }
    buf.append("</div>\n");
    buf.append("</div>\n");

    buf.append("<div class=\"game_wrapper\">\n");
    // The game container's extra class comes from the piece count, so the layout can differ
    // between 3, 4 and 5 pieces.
    buf.append("<div class=\"").append("game " + getDropElementName(pieceNumber)).append("\">\n");

    buf.append("<div class=\"dragndrop_help\">\n");
    buf.append("<div class=\"dragndrop_help_image\">\n");
    buf.append("</div>\n");
    buf.append("<div class=\"dragndrop_help_text\">").append(hintText).append("</div>\n");
    buf.append("</div>\n");

    buf.append("<div class=\"mise_en_ordre_5_drop_zone_wrapper\">\n");
    // Each drop zone names its matching piece in data-drag-piece and starts with an empty
    // data-contain.
    buf.append("<div id=\"drop_zone_1\" class=\"mise_en_ordre_5_drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_1\" style=\"").append("background-image: url(" + webPath.resolve(gID1, true) + ");").append("\">\n");
    buf.append("</div>\n");
    buf.append("<div id=\"drop_zone_2\" class=\"mise_en_ordre_5_drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_2\" style=\"").append("background-image: url(" + webPath.resolve(gID2, true) + ");").append("\">\n");
    buf.append("</div>\n");
    buf.append("<div id=\"drop_zone_3\" class=\"mise_en_ordre_5_drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_3\" style=\"").append("background-image: url(" + webPath.resolve(gID3, true) + ");").append("\">\n");
    buf.append("</div>\n");
    // Zones 4 and 5 are emitted only when the piece count reaches them, which keeps zones, shadows
    // and pieces the same in number.
    if (pieceNumber > 3) {
      buf.append("<div id=\"drop_zone_4\" class=\"mise_en_ordre_5_drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_4\" style=\"").append("background-image: url(" + webPath.resolve(gID4, true) + ");").append("\">\n");
      buf.append("</div>");
    }
    if (pieceNumber > 4) {
      buf.append("<div id=\"drop_zone_5\" class=\"mise_en_ordre_5_drop_zone\" data-contain=\"\" data-drag-piece=\"drag_piece_5\" style=\"").append("background-image: url(" + webPath.resolve(gID5, true) + ");").append("\">\n");
      buf.append("</div>");
    }
    buf.append("</div>\n");

    buf.append("<div class=\"mise_en_ordre_5_drag_zone_wrapper\">\n");
    // Shadow slots use shuffled values in the fixed index order 3, 0, 4, 2, 1, skipping indices
    // beyond the piece count. With 3 pieces that gives randomizer[0], [2], [1]; with 5 pieces it
    // gives [3], [0], [4], [2], [1].
    if (pieceNumber > 3) {
      buf.append("<div class=\"mise_en_ordre_5_drag_shadow\" data-drag-piece=\"").append("drag_piece_" + randomizer[3]).append("\">\n");
      buf.append("</div>");
    }
    buf.append("<div class=\"mise_en_ordre_5_drag_shadow\" data-drag-piece=\"").append("drag_piece_" + randomizer[0]).append("\">\n");
    buf.append("</div>\n");
    if (pieceNumber > 4) {
      buf.append("<div class=\"mise_en_ordre_5_drag_shadow\" data-drag-piece=\"").append("drag_piece_" + randomizer[4]).append("\">\n");
      buf.append("</div>");
    }

    buf.append("<div class=\"mise_en_ordre_5_drag_shadow\" data-drag-piece=\"").append("drag_piece_" + randomizer[2]).append("\">\n");
    buf.append("</div>\n");
    buf.append("<div class=\"mise_en_ordre_5_drag_shadow\" data-drag-piece=\"").append("drag_piece_" + randomizer[1]).append("\">\n");
    buf.append("</div>\n");

    // Piece ids stay in natural order; only the shadow slots above carry the shuffle. Each piece
    // layers its legend image over the shared item_bg.png background.
    buf.append("<div id=\"drag_piece_1\" class=\"mise_en_ordre_5_drag_piece\" style=\"").append("background-image: url(" + webPath.resolve(gID1Legend, true) + "), url(" + fileSystemPath.resolve("/images/jeux/item_bg.png", true) + ");").append("\">\n");
    buf.append("</div>\n");
    buf.append("<div id=\"drag_piece_2\" class=\"mise_en_ordre_5_drag_piece\" style=\"").append("background-image: url(" + webPath.resolve(gID2Legend, true) + "), url(" + fileSystemPath.resolve("/images/jeux/item_bg.png", true) + ");").append("\"></div>\n");
    buf.append("<div id=\"drag_piece_3\" class=\"mise_en_ordre_5_drag_piece\" style=\"").append("background-image: url(" + webPath.resolve(gID3Legend, true) + "), url(" + fileSystemPath.resolve("/images/jeux/item_bg.png", true) + ");").append("\"></div>\n");
    if (pieceNumber > 3) {
      buf.append("<div id=\"drag_piece_4\" class=\"mise_en_ordre_5_drag_piece\" style=\"").append("background-image: url(" + webPath.resolve(gID4Legend, true) + "), url(" + fileSystemPath.resolve("/images/jeux/item_bg.png", true) + ");").append("\"></div>");
    }
    if (pieceNumber > 4) {
      buf.append("<div id=\"drag_piece_5\" class=\"mise_en_ordre_5_drag_piece\" style=\"").append("background-image: url(" + webPath.resolve(gID5Legend, true) + "), url(" + fileSystemPath.resolve("/images/jeux/item_bg.png", true) + ");").append("\"></div>");
    }

    // The quit url is placed inside single quotes in a javascript: href and handed to jsGo.go.
    buf.append("<a class=\"button_quit\" href=\"").append("javascript:jsGo.go('" + quit.url + "')").append("\">\n");
    buf.append("</a>\n");

    // Localized message block for a wrong order.
    buf.append("<div class=\"mise_en_ordre_5_bad_order_wrapper\">\n");
    buf.append("<div class=\"mise_en_ordre_5_bad_order\">\n");
    buf.append("<div class=\"mise_en_ordre_5_bad_order_content\">\n");
    buf.append("<div class=\"mise_en_ordre_5_bad_order_icon\">\n");
    buf.append("</div>\n");
    buf.append("<div class=\"mise_en_ordre_5_bad_order_text\">").append(Localizer.translate("game.dragDrop.badOrder")).append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");

    // Localized success message.
    buf.append("<div class=\"bravo  animated  rubberBand\">\n");
    buf.append("<span>").append(Localizer.translate("quiz.bravo")).append("</span>\n");
    buf.append("</div>\n");

    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");

    // The end screen layers the content end image over a fixed background image from the static
    // assets.
    buf.append("<div class=\"mise_en_ordre_5_end_wrapper\">\n");

    buf.append("<div class=\"mise_en_ordre_5_end_image\" style=\"").append("background-image: url(" + webPath.resolve(gIDEndImage, true) + "), url(" + fileSystemPath.resolve("/images/jeux/gironde_end_image_bg.jpg", true) + ");").append("\">\n");
    // The loupe link exists only with a gallery, and its href is built from the same slide list as
    // the head script.
    if (gallery) {
      buf.append("<a class=\"mise_en_ordre_5_end_image_loupe\" href=\"").append(buildPhotoSwipeCall(slideList)).append("\">\n");
      buf.append("</a>");
    }

    buf.append("</div>\n");

    buf.append("<div class=\"mise_en_ordre_5_end_button_wrapper\">\n");
    buf.append("<div class=\"mise_en_ordre_5_end_button_container\">\n");
    // Replay reloads the getInfoFoi page for this tree's id, which renders the page again and
    // reshuffles it.
    buf.append("<a class=\"end_replay\" href=\"").append("javascript:jsGo.go('getInfoFoi?id=" + tree.getId() + "')").append("\">\n");
    buf.append("</a>\n");
    buf.append("<div class=\"end_button_text\">").append(Localizer.translate("game.replay")).append("</div>\n");
    buf.append("</div>\n");
    buf.append("<div class=\"mise_en_ordre_5_end_button_container\">\n");
    buf.append("<a class=\"end_quit\" href=\"").append("javascript:jsGo.go('" + quit.url + "')").append("\">\n");
    buf.append("</a>\n");
    buf.append("<div class=\"end_button_text\">").append(Localizer.translate("game.quit")).append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");

    // The start screen repeats the title, caption and hint over the start background from child
    // 11.
    buf.append("<div class=\"start_screen\">\n");
    buf.append("<div class=\"page_title_container\" style=\"").append("background-image: url(" + webPath.resolve(gIDStartBG, true) + ");").append("\">\n");
    buf.append("<div class=\"page_title_wrapper\">\n");
    buf.append("<div class=\"page_title\">").append(pageTitle).append("</div>\n");
    if (pageCaption != null && pageCaption.trim().length() != 0) {
    buf.append("<div class=\"page_caption\">").append(pageCaption).append("</div>");
    }
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("<div class=\"start_screen_content_wrapper\">\n");
    buf.append("<div class=\"start_screen_text_wrapper\">\n");
    buf.append("<div class=\"start_screen_text\">").append(hintText).append("</div>\n");
    buf.append("</div>\n");
    buf.append("<div class=\"start_screen_play_wrapper\">\n");
    buf.append("<a class=\"start_screen_play_button\" href=\"#\">\n");
    buf.append("<span class=\"start_screen_play_arrow\"></span>\n");
    buf.append("</a>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");

    // The PhotoSwipe dialog markup is always emitted, even when the gallery is off.
    buf.append("<div class=\"pswp\" aria-hidden=\"true\" role=\"dialog\" tabindex=\"-1\">\n");
    buf.append("<div class=\"pswp__bg\"></div>\n");
    buf.append("<div class=\"pswp__scroll-wrap\">\n");
    buf.append("<div class=\"pswp__container\">\n");
    buf.append("<div class=\"pswp__item\"></div>\n");
    buf.append("<div class=\"pswp__item\"></div>\n");
    buf.append("<div class=\"pswp__item\"></div>\n");
    buf.append("</div>\n");
    buf.append("<div class=\"pswp__ui pswp__ui--hidden\">\n");
    buf.append("<div class=\"pswp__top-bar\">\n");
    buf.append("<div class=\"pswp__counter\"></div>\n");
    // This extra close link calls destroyPuzzlePhotoSwipe, alongside the standard PhotoSwipe close
    // button.
    buf.append("<a class=\"puzzle_close\" href=\"javascript:destroyPuzzlePhotoSwipe();\">\n");
    buf.append("</a>\n");
    buf.append("<button class=\"pswp__button pswp__button--close\" title=\"Close (Esc)\"></button>\n");
    buf.append("<button class=\"pswp__button pswp__button--share\" title=\"Share\"></button>\n");
    buf.append("<button class=\"pswp__button pswp__button--fs\" title=\"Toggle fullscreen\"></button>\n");
    buf.append("<button class=\"pswp__button pswp__button--zoom\" title=\"Zoom in/out\"></button>\n");
    buf.append("<div class=\"pswp__preloader\">\n");
    buf.append("<div class=\"pswp__preloader__icn\">\n");
    buf.append("<div class=\"pswp__preloader__cut\">\n");
    buf.append("<div class=\"pswp__preloader__donut\"></div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("<div class=\"pswp__share-modal pswp__share-modal--hidden pswp__single-tap\">\n");
    buf.append("<div class=\"pswp__share-tooltip\"></div>\n");
    buf.append("</div>\n");
    buf.append("<button class=\"pswp__button pswp__button--arrow--left\" title=\"Previous (arrow left)\">\n");
    buf.append("</button>\n");
    buf.append("<button class=\"pswp__button pswp__button--arrow--right\" title=\"Next (arrow right)\">\n");
    buf.append("</button>\n");
    buf.append("<div class=\"pswp__caption\">\n");
    buf.append("<div class=\"pswp__caption__center\"></div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");
    buf.append("</div>\n");

    // The script runs on DOM ready, so the game markup above already exists when
    // initJeuMiseEnOrdre5 is called; it is preceded by preventGhostClick with 500 as its argument.
    buf.append("<script>\n");
    buf.append("        $(document).ready(function() {\n");
    buf.append("            preventGhostClick(").append("500").append(");\n");
    buf.append("            initJeuMiseEnOrdre5();\n");
    buf.append("        });\n");
    buf.append("    </script>\n");
    buf.append("</body>\n");
    buf.append("</html>\n");

    // The finished page is paired with the original request object, not with the cast tree.
    return new NamedItem(buf.toString(), treeContext);
  }
}
