/*
 * Builds the HTML page for a list node that can carry a thumbnail slideshow header, a hidden
 * fullscreen slideshow, a list header, a two-column list of entries with images, and back and next
 * buttons. Child attributes 1 and 2 select the thumbnail and fullscreen media; only the value
 * diaporama.swf turns either on, and its SwfFile is taken from Settings2, decoded and turned into
 * slides with the PathResolver found in the context. A decode failure aborts the whole page with
 * ConfigException code 3. The resulting hasDiaporama and hasFullscreen flags decide which inline
 * scripts and which markup blocks are emitted. Inline head scripts come before the library tags,
 * and a ready handler at the end of the body starts the slideshow, bottom buttons and scrolling.
 */
package app.page;

import app.slideshow.model.Resolver;
import app.broker.Broker;
import com.briravio.font.FontSizeSettings;
import app.web.Localizer;
import media.SwfFile;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.portal.PortalContext;
import query.ListQuery;
import request.Request;
import resource.PathResolver;
import tree.Attribute;
import tree.Element;
import tree.Tree;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Renders the liste page; data lookups, flags and link helpers are inherited from PoiListRenderer,
 * and slide building is delegated to Slideshow.
 */
public class ListePage extends PoiListRenderer
{
  /**
   * Same cast preconditions as the other list pages: the request must be a Tree and the context an
   * ObjectList holding PortalContext and Settings2. Throws ConfigException before any output
   * exists if either slideshow fails to decode.
   */
  @Override
  public Response create(Request paramRequest, Resolver.Context2 paramContext) throws ConfigException
  {
    ObjectList localObjectList = (ObjectList)paramContext;
    Tree localTree = (Tree)paramRequest;
    PortalContext localPortalContext = localObjectList.findInstance(PortalContext.class);
    Broker localBroker = localPortalContext.getSession();
    ListQuery localListQuery = new ListQuery(localTree.getId(), localTree.getAttribute(1), localBroker);
    // Child node 1 describes the thumbnail slideshow and child node 2 the fullscreen one; for
    // each, the value names the media file and the name is what decode receives.
    Attribute thumbAttribute = localTree.getChildNode(1);
    Attribute fullscreenAttribute = localTree.getChildNode(2);
    List<PoiEntry> localList = buildSimpleEntries(localListQuery, localObjectList);

    this.flagLoaded = true;
    this.hasCurrentSlide = false;

    // Element 1 supplies the optional list header text; hasListHeader is true only when that text
    // is non-null and non-empty.
    Element localElement = localTree.getElement(1);
    boolean hasListHeader;
    hasListHeader = (localElement != null) && (localElement.getText() != null) && (localElement.getText().length() != 0);

    Settings2 localSettings2 = localObjectList.findInstance(Settings2.class);
    PathResolver localPathResolver = (PathResolver)localSettings2.getSource();
    // Two resolvers are in play: the Settings2 source resolves CSS and JS paths, while the
    // PathResolver registered in the context is passed to slide building.
    PathResolver slidePathResolver = localObjectList.findInstance(PathResolver.class);
    FontSizeSettings localFontSizeSettings = localObjectList.findInstance(FontSizeSettings.class);
    Map localMap = localObjectList.findInstance(Map.class);
    String poiId = localTree.getId();

    // Default pause between thumbnail slides; it stays 3000 unless the thumbnail slideshow has
    // more than one slide, e.g. a single slide keeps 3000 and getPauseDelay is never called.
    int slideDelay = 3000;
    boolean hasFullscreen;
    SwfFile thumbSwf = null;
    List thumbSlides = null;
    // Thumbnail diaporama
    if ((thumbAttribute != null) && (thumbAttribute.getValue() != null) && (thumbAttribute.getValue().length() != 0) &&
        (thumbAttribute.getValue().equals("diaporama.swf")))
    {
      // Reached only when the value is exactly diaporama.swf; any other value, empty or null
      // leaves thumbSwf and thumbSlides null.
      thumbSwf = localSettings2.getMedia(thumbAttribute.getValue());
      // A false result from decode stops page building entirely with ConfigException code 3.
      if (!thumbSwf.decode(thumbAttribute.getName())) throw new ConfigException(3, "poi diaporama can't be decoded");

      thumbSlides = Slideshow.buildSlidesLocalized(thumbSwf, slidePathResolver);
    }

    if ((thumbSlides != null) && (thumbSlides.size() > 1))
    {
      slideDelay = getPauseDelay(thumbSwf);
    }

    // A decoded slideshow with zero slides does not count; one slide is enough to show the header,
    // though it then keeps the default delay.
    boolean hasDiaporama = (thumbSlides != null) && (thumbSlides.size() > 0);
    List<Slideshow.Slide> fullscreenSlides = null;
    // Fullscreen diaporama
    if ((fullscreenAttribute != null) && (fullscreenAttribute.getValue() != null) && (fullscreenAttribute.getValue().length() != 0) &&
        (fullscreenAttribute.getValue().equals("diaporama.swf")))
    {
      // hasFullscreen is set before decoding, but a decode failure throws, so whenever rendering
      // continues with hasFullscreen true, fullscreenSlides has been assigned from
      // buildSlidesLocalized.
      hasFullscreen = true;
      SwfFile fullscreenSwf = localSettings2.getMedia(fullscreenAttribute.getValue());
      if (!fullscreenSwf.decode(fullscreenAttribute.getName())) throw new ConfigException(3, "poi diaporama fs can't be decoded");

      fullscreenSlides = Slideshow.buildSlidesLocalized(fullscreenSwf, slidePathResolver);
    }
    else
    {
      hasFullscreen = false;
    }
    // Computed from this node's id and its entries, then passed to getScrollScript as the first
    // head script.
    float initScrollPos = getScore(localTree.getId(), localList, localObjectList);

    StringBuffer localStringBuffer = new StringBuffer();

    localStringBuffer.append("<!doctype html>\n");
    localStringBuffer.append("<html lang=\"fr\">\n");
    localStringBuffer.append("<head>\n");
    localStringBuffer.append("<meta charset=\"UTF-8\">\n");

    localStringBuffer.append(
      "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
    localStringBuffer.append("<link type=\"text/css\" href=\"");
    localStringBuffer.append(localPathResolver.resolve("/css/reset.min.css", true));
    localStringBuffer.append("\" rel=\"stylesheet\">\n");
    localStringBuffer.append("<link type=\"text/css\" href=\"");
    localStringBuffer.append(localPathResolver.resolve("/css/layout.min.css", true));
    localStringBuffer.append("\" rel=\"stylesheet\">\n");

    localStringBuffer.append("<script>");
    localStringBuffer.append(getScrollScript(initScrollPos));
    localStringBuffer.append("</script>\n");

    localStringBuffer.append("<script>");
    // The flag script is emitted on every page, with both booleans, so the ready handler's tests
    // always have values to read even when no slideshow exists.
    localStringBuffer.append(buildFlagScript(hasDiaporama, hasFullscreen));
    localStringBuffer.append("</script>\n");

    if (hasDiaporama)
    {
      localStringBuffer.append("<script>");
      // Thumbnail slideshow data is scripted only when at least one slide exists and carries the
      // delay chosen above.
      localStringBuffer.append(buildThumbScript(thumbSlides, slideDelay));
      localStringBuffer.append("</script>");
    }
    if (hasFullscreen)
    {
      localStringBuffer.append("<script>");
      // Only the fullscreen slides go through buildSwiperScript; they are never written as markup
      // elsewhere on the page.
      localStringBuffer.append(buildSwiperScript(fullscreenSlides));
      localStringBuffer.append("</script>");
    }

    localStringBuffer.append("<script type=\"text/javascript\" src=\"");
    localStringBuffer.append(localPathResolver.resolve("/js/jquery.min.js", true));
    localStringBuffer.append("\"></script>\n");
    localStringBuffer.append("<script type=\"text/javascript\" src=\"");
    // This page also loads Swiper and the tap plugin, which the slideshow handlers called from the
    // ready handler depend on.
    localStringBuffer.append(localPathResolver.resolve("/js/swiper.min.js", true));
    localStringBuffer.append("\"></script>\n");
    localStringBuffer.append("<script type=\"text/javascript\" src=\"");
    localStringBuffer.append(localPathResolver.resolve("/js/jquery.tap.min.js", true));
    localStringBuffer.append("\"></script>\n");
    localStringBuffer.append("<script type=\"text/javascript\" src=\"");
    localStringBuffer.append(localPathResolver.resolve("/js/briravio.min.js", true));
    localStringBuffer.append("\"></script>\n");

    localStringBuffer.append("</head>\n");
    localStringBuffer.append("<body id=\"id_page_liste\" class=\"");
    // With no FontSizeSettings the class starts with fontSize_M; the language code is lowercased,
    // so "FR" becomes body_fr.
    localStringBuffer.append(((localFontSizeSettings != null) ? localFontSizeSettings.getBodyClass() : "fontSize_M") +
                            " page_liste body_" +
                            Localizer.getLanguageCode().toLowerCase() +
                            " body_with_bottom_button_wrapper");
    localStringBuffer.append("\" ontouchstart=\"\">\n");
    localStringBuffer.append("<div class=\"body_background_wrapper\">\n");
    localStringBuffer.append("<div class=\"body_background\">\n");
    localStringBuffer.append("</div>\n");
    localStringBuffer.append("</div>\n");
    localStringBuffer.append("<div class=\"wrapper\">\n");
    localStringBuffer.append("<div class=\"main_content\">\n");
    localStringBuffer.append("<div class=\"header_wrapper\">\n");
    if (hasDiaporama)
    {
      localStringBuffer.append("<div class=\"swiper-container\" style=\"");
      // A percentage padding-bottom scales with the container width, so the value from
      // getPercentComplete fixes the header's proportions before images load.
      localStringBuffer.append("padding-bottom: " + getPercentComplete(thumbSlides) + "%;");
      localStringBuffer.append("\">\n");
      localStringBuffer.append("<div class=\"swiper-wrapper\">\n");

      Iterator slideIterator = thumbSlides.listIterator();
      while (slideIterator.hasNext())
      {
        Slideshow.Slide localSlide = (Slideshow.Slide)slideIterator.next();

        localStringBuffer.append("<div class=\"swiper-slide\">\n");
        // The legend block is written only for a non-empty legend; every slide still gets its
        // image tag.
        if ((localSlide.legend != null) && (localSlide.legend.length() != 0))
        {
          localStringBuffer.append("<div class=\"swiper-legende\">\n");
          localStringBuffer.append("<div class=\"swiper-legende-text\">");
          localStringBuffer.append(localSlide.legend);
          localStringBuffer.append("</div>\n");
          localStringBuffer.append("</div>");
        }
        localStringBuffer.append("<img src=\"");
        localStringBuffer.append(localSlide.imageUrl);
        localStringBuffer.append("\">");
        localStringBuffer.append("</div>\n");
      }
      localStringBuffer.append("</div>\n");
      // Pagination is emitted hidden through display_none.
      localStringBuffer.append("<div class=\"swiper-pagination  display_none\">\n");
      localStringBuffer.append("<div class=\"clear\"></div>\n");
      localStringBuffer.append("</div>\n");
      localStringBuffer.append("</div>");
    }
    localStringBuffer.append("<div class=\"page_title_wrapper\">\n");
    localStringBuffer.append("<div class=\"page_title\">");
    String title = localTree.getName();
    localStringBuffer.append(title);
    localStringBuffer.append("</div>\n");
    // The caption comes from getSlideCaption here, and it is written only when it has visible
    // characters after trimming.
    String caption = getSlideCaption(localTree, localObjectList);
    if ((caption != null) && (caption.trim().length() != 0))
    {
      localStringBuffer.append("<div class=\"page_caption\">");
      localStringBuffer.append(caption);
      localStringBuffer.append("</div>");
    }
    localStringBuffer.append("</div>\n");
    // The zoom link is always written and starts hidden, even when there is no fullscreen
    // slideshow.
    localStringBuffer.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_liste');\">\n");
    localStringBuffer.append("</a>\n");
    localStringBuffer.append("</div>\n");
    String description = localTree.getDescription();
    // Unlike the lexique page, a null description omits the div completely instead of writing an
    // empty one.
    if (description != null)
    {
      localStringBuffer.append("<div class=\"description\">");
      localStringBuffer.append(description);
      localStringBuffer.append("</div>");
    }
    localStringBuffer.append("<div class=\"liste_encadree_container\">\n");
    if (hasListHeader)
    {
      // The header text is read again from the same element checked when hasListHeader was
      // computed.
      String headerText = localElement.getText();

      localStringBuffer.append("<div class=\"liste_header\">\n");
      localStringBuffer.append("<div class=\"liste_header_icon  liste_header_icon_default\">\n");
      localStringBuffer.append("</div>\n");
      localStringBuffer.append("<div class=\"liste_header_text\">");
      localStringBuffer.append(headerText);
      localStringBuffer.append("</div>\n");
      localStringBuffer.append("</div>");
    }
    // With a null or empty list the whole two-column block is skipped, so the framed container may
    // hold only the header or nothing.
    if ((localList != null) && (localList.size() != 0))
    {
      localStringBuffer.append("<div class=\"liste colonnes-2\">\n");
      if (localList.size() != 0)
      {
        Iterator entryIterator = localList.listIterator();
        while (entryIterator.hasNext())
        {
          Entry localEntry = (Entry)entryIterator.next();
          // Any element that is not a PoiEntry, including null, produces no output.
          if ((localEntry instanceof PoiEntry))
          {
            localStringBuffer.append("<a id=\"");
            // The id is liste_item_ followed by the entry id, e.g. 7 gives liste_item_7, and the
            // description is added as a second CSS class.
            localStringBuffer.append("liste_item_" + ((PoiEntry)localEntry).id);
            localStringBuffer.append("\" class=\"");
            localStringBuffer.append("liste_item " + localEntry.description);
            localStringBuffer.append("\" href=\"");
            localStringBuffer.append(((PoiEntry)localEntry).url);
            localStringBuffer.append("\">\n");
            localStringBuffer.append("<div class=\"liste_item_image\"");
            // The background-image style appears only when the entry has an icon; otherwise the
            // image div is written without a style.
            if (((PoiEntry)localEntry).icon != null)
            {
              localStringBuffer.append(" style=\"");
              localStringBuffer.append("background-image: url(" + ((PoiEntry)localEntry).icon + ");");
              localStringBuffer.append("\"");
            }
            localStringBuffer.append(">\n");
            localStringBuffer.append("<div class=\"liste_item_image_fix\">\n");
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("<div class=\"liste_item_highlight\">\n");
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("<div class=\"icon_visited\">\n");
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("<div class=\"liste_item_icone_container\">\n");
            localStringBuffer.append("<div class=\"liste_item_icone\">\n");
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("<div class=\"liste_item_text\">\n");
            if (((PoiEntry)localEntry).name != null)
            {
              localStringBuffer.append("<div class=\"liste_item_text_line\">");
              localStringBuffer.append(((PoiEntry)localEntry).name);
              localStringBuffer.append("</div>");
            }
            localStringBuffer.append("</div>\n");
            localStringBuffer.append("</a>");
          }
        }
      }
      localStringBuffer.append("</div>");
    }
    localStringBuffer.append("</div>\n");
    localStringBuffer.append("</div>\n");
    // The bottom bar appears when either flag holds: isAlternate adds the back button built from
    // the context Map, and isActive adds the next button pointing at getCurrentLinkUrl.
    if ((isAlternate()) || (isActive()))
    {
      localStringBuffer.append("<div class=\"bottom_button_wrapper\">\n");
      localStringBuffer.append("<div class=\"bottom_button_container\">\n");
      if (isAlternate())
      {
        localStringBuffer.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
        localStringBuffer.append("javascript:jsGo.go('" + buildBackLink(localMap) + "')");
        localStringBuffer.append("\">");
        localStringBuffer.append("<span>" + Localizer.translate("poi.back") + "</span>");
        localStringBuffer.append("</a>");
      }
      if (isActive())
      {
        localStringBuffer.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"");
        localStringBuffer.append("javascript:jsGo.go('" + getCurrentLinkUrl() + "')");
        localStringBuffer.append("\">");
        localStringBuffer.append("<span>" + Localizer.translate("poi.next") + "</span>");
        localStringBuffer.append("</a>");
      }
      localStringBuffer.append("</div>\n");
      localStringBuffer.append("</div>");
    }
    // Each menu item gets an href only when its predicate holds, so disabled items remain anchors
    // without links; steps and lexique are checked against this node's id.
    localStringBuffer.append("<nav class=\"main_menu  main_menu_4 \">\n");
    localStringBuffer.append("<a class=\"");
    localStringBuffer.append(getMenuItemClass(localObjectList));
    localStringBuffer.append("\"");
    if (isAvailable(localObjectList))
    {
      localStringBuffer.append(" href=\"");
      localStringBuffer.append("javascript:jsGo.go('getHomePage')");
      localStringBuffer.append("\"");
    }
    localStringBuffer.append(">\n");
    localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    localStringBuffer.append("<span>");
    localStringBuffer.append(Localizer.translate("menu.home.title"));
    localStringBuffer.append("</span>\n");
    localStringBuffer.append("</a>\n");
    localStringBuffer.append("<a class=\"");
    localStringBuffer.append(getMenuItemClassCurrent(localObjectList));
    localStringBuffer.append("\"");
    if (isReady(localObjectList))
    {
      localStringBuffer.append(" href=\"");
      localStringBuffer.append("javascript:jsGo.go('getMapPage')");
      localStringBuffer.append("\"");
    }
    localStringBuffer.append(">\n");
    localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    localStringBuffer.append("<span>");
    localStringBuffer.append(Localizer.translate("menu.map.title"));
    localStringBuffer.append("</span>\n");
    localStringBuffer.append("</a>\n");
    localStringBuffer.append("<a class=\"");
    localStringBuffer.append(getMenuItemClassActive(poiId, localObjectList));
    localStringBuffer.append("\"");
    if (isDifferentSource(poiId, localObjectList))
    {
      localStringBuffer.append(" href=\"");
      localStringBuffer.append(getHomeLink(localObjectList));
      localStringBuffer.append("\"");
    }
    localStringBuffer.append(">\n");
    localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    localStringBuffer.append("<span>");
    localStringBuffer.append(Localizer.translate("menu.steps.title"));
    localStringBuffer.append("</span>\n");
    localStringBuffer.append("</a>\n");
    localStringBuffer.append("<a class=\"");
    localStringBuffer.append(getMenuItemClassFor(poiId, localObjectList));
    localStringBuffer.append("\"");
    if (isAllowed(poiId, localObjectList))
    {
      localStringBuffer.append(" href=\"");
      // The lexique item always points to the same fixed page id.
      localStringBuffer.append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')");
      localStringBuffer.append("\"");
    }
    localStringBuffer.append(">\n");
    localStringBuffer.append("<div class=\"main_menu_item_icon\"></div>\n");
    localStringBuffer.append("<span>");
    localStringBuffer.append(Localizer.translate("menu.lexique.title"));
    localStringBuffer.append("</span>\n");
    localStringBuffer.append("</a>\n");

    localStringBuffer.append("<div class=\"clear\"></div>\n");
    localStringBuffer.append("</nav>\n");


    // The fullscreen container starts hidden and its swiper-wrapper is written empty; the slides
    // reach the page only through the inline script built earlier.
    if (hasFullscreen)
    {
      localStringBuffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
      localStringBuffer.append("<div class=\"swiper-wrapper\"></div>\n");
      localStringBuffer.append("<div class=\"swiper-pagination\"></div>\n");
      localStringBuffer.append("<a class=\"swiper-loupe icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_liste');\">\n");
      localStringBuffer.append("</a>\n");
      localStringBuffer.append("</div>");
    }
    // Closes the outer wrapper after the fullscreen container, so that container, like the
    // navigation bar, sits inside the wrapper.
    localStringBuffer.append("</div>\n");
    // Runs after jQuery, Swiper and briravio.min.js load in the head, since it calls $ and the page
    // helpers.
    localStringBuffer.append("<script>\n");
    // Ready handler order: suppress ghost clicks, start the thumbnail slideshow with its delay and
    // fullscreen flag when there is one, set up bottom-button scrolling, bind the long description
    // when flagged, then scroll if the head script asked for it.
    localStringBuffer.append("        $(document).ready(function() {\n");
    localStringBuffer.append("            preventGhostClick(500);\n");
    localStringBuffer.append("            if (hasDiapo)\n");
    localStringBuffer.append("                initDiaporamaThumb('id_page_liste', diapoDelai, hasFS);\n");
    localStringBuffer.append("            displayBottomButtonWrapperScroll('id_page_liste');\n");
    localStringBuffer.append("            if (hasLongDescription)\n");
    localStringBuffer.append("                bindLongDescription();\n");
    localStringBuffer.append("            if (hasElementToScrollTo)\n");
    localStringBuffer.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
    localStringBuffer.append("        });\n");
    localStringBuffer.append("    </script>\n");
    localStringBuffer.append("</body>\n");
    localStringBuffer.append("</html>\n");
    // The page HTML is returned wrapped together with the original request object.
    return new NamedItem(localStringBuffer.toString(), paramRequest);
  }
}
