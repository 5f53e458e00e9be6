/*
 * Renders one list page as a single HTML string. It reads the item, settings, resolvers and font
 * settings from the context, and can build a thumbnail slideshow and a fullscreen slideshow from
 * linked media. It then writes the head, header, title, list, menu and closing script in that
 * fixed order. Flags computed early (hasImageDiaporama, hasFull, shouldScroll) decide both which
 * inline scripts go into the head and which blocks appear in the body, so the two must stay in
 * step. Subclasses supply only the list heading.
 */
package app.destination;

import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver.Context2;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import com.briravio.font.FontSizeSettings;
import media.SwfFile;
import java.util.Iterator;
import java.util.List;
import resource.PathResolver;
import request.Request;

public abstract class ListPageRenderer extends InfoListBase
{
    /**
     * Supplies the heading shown above the list; returning null or an empty string drops the whole
     * list_flex_header block.
     */
    public abstract String getListTitle(Request request, ObjectList dictionary);

    @Override
    public Response create(Request request, Context2 dictionary) throws ConfigException
    {
        // The context must really be an ObjectList, or this cast throws ClassCastException before
        // any markup is built.
        ObjectList poi = (ObjectList)dictionary;
        PoiHelper.RouteItem item = asQuizInfo(request, poi);
        Settings2 settings =
                poi.findInstance(Settings2.class);
        // Every CSS, script and arrow-image URL below goes through this resolver, which comes from
        // the settings' source rather than from the context.
        PathResolver resolver = (PathResolver)settings.getSource();
        // This resolver from the context is used only to filter the slides built from the media
        // files.
        PathResolver aliasResolver =
                poi.findInstance(PathResolver.class);
        FontSizeSettings fontSizeSettings =
                poi.findInstance(FontSizeSettings.class);

        // thumbnail diaporama from the primary link
        SwfFile swf = null;
        // A slideshow is built only when the primary link's value is exactly "diaporama.swf",
        // ignoring case, so "Diaporama.SWF" also matches; any other value leaves swf null and no
        // header is drawn.
        if (item.primaryLink != null && item.primaryLink.getValue() != null &&
                item.primaryLink.getValue().equalsIgnoreCase("diaporama.swf"))
        {
            swf = settings.getMedia(item.primaryLink.getValue());
            // Media that cannot decode the link's name aborts the whole page with ConfigException
            // code 3 instead of rendering without a slideshow.
            if (!swf.canDecode(item.primaryLink.getName()))
                throw new ConfigException(3, "list diaporama can't be decoded");
        }

        List<PoiHelper.Slide> diaporamaOne = null;
        if (swf != null)
            diaporamaOne = PoiHelper.buildSlidesFiltered(swf, aliasResolver);

        // the pause delay is only read when there is more than one slide
        int diapoPause = 3000;
        // With one slide, 3000 is kept; with two or more, the delay comes from the media file;
        // with none, the value is unused.
        if (diaporamaOne != null && diaporamaOne.size() > 1)
            diapoPause = getPauseDelay(swf);
        // A slideshow that yields zero slides counts as absent, so neither its script nor its
        // header is emitted.
        boolean hasImageDiaporama = (diaporamaOne != null && diaporamaOne.size() > 0);

        //add fullscreen diapo
        List<PoiHelper.Slide> diaporamaFullscreen = null;
        boolean hasFull = false;
        // Uses the same file-name test as the primary link, but on the secondary link, and the
        // same error code when decoding fails.
        if (item.secondaryLink != null && item.secondaryLink.getValue() != null &&
                item.secondaryLink.getValue().equalsIgnoreCase("diaporama.swf"))
        {
            SwfFile swfPic = settings.getMedia(item.secondaryLink.getValue());
            if (!swfPic.canDecode(item.secondaryLink.getName()))
                throw new ConfigException(3, "list diaporama can't be decoded");

            diaporamaFullscreen = PoiHelper.buildSlidesFiltered(swfPic, aliasResolver);
            hasFull = (diaporamaFullscreen != null && diaporamaFullscreen.size() > 0);
        }

        String poiLabel = getLabel(item, poi);
        String listTitle = getListTitle(request, poi);
        StringBuffer html = new StringBuffer();
        List<ListEntry> itemList = buildItems(item, poi);

        // A value of -1 marks that no scroll position is stored for this item's key; any other
        // value makes the page scroll back to it.
        float savedScrollPos = getSavedScrollPosition(item.position.getKey(), poi);
        boolean shouldScroll = savedScrollPos != -1;

        //## PAGE START
        html.append("<!doctype html>\n");
        html.append("<html lang=\"fr\">\n");
        html.append("<head>\n");
        html.append("<meta charset=\"UTF-8\">\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        html.append("<link type=\"text/css\" href=\"").
                append(resolver.resolve("/css/reset.min.css", true)).
                append("\" rel=\"stylesheet\">\n");
        html.append("<link type=\"text/css\" href=\"").
                append(resolver.resolve("/css/layout.min.css", true)).
                append("\" rel=\"stylesheet\">\n");
        html.append("<script>");
        // Emitted before the slideshow and scroll scripts and before the libraries, so the flags
        // exist as soon as any later script runs; the third argument is always false here.
        html.append(buildFlagsScriptWithAudio(hasImageDiaporama, hasFull, false));
        html.append("</script>\n");
        if (hasImageDiaporama)
        {
            html.append("<script>").append(buildSwiperThumbScript(
                    diaporamaOne, diapoPause)).append("</script>");
        }
        if (hasFull)
        {
            // Declares the fullscreen globals in their own block, ahead of the fullscreen script
            // that follows.
            html.append("<script>\n").
                    append("\t\tvar swiperFull;\n").
                    append("\t\tvar checkIfCurrentSlideIsLastSlide = 0;\n").
                    append("\t").append("</script>");
        }
        if (hasFull)
        {
            html.append("<script>").append(buildImgFullscreenScript(
                    diaporamaFullscreen)).append("</script>");
        }
        if (shouldScroll)
        {
            html.append("<script>").append(buildScrollScript(savedScrollPos)).
                    append("</script>");
        }
        // The libraries load after the inline scripts above, so those inline scripts should only
        // define values and functions, not call library code at load time.
        html.append("<script type=\"text/javascript\" src=\"").
                append(resolver.resolve("/js/jquery.min.js", true)).
                append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"").
                append(resolver.resolve("/js/quo.min.js", true)).
                append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"").
                append(resolver.resolve("/js/idangerous.swiper.min.js", true)).
                append("\"></script>\n");
        html.append("<script type=\"text/javascript\" src=\"").
                append(resolver.resolve("/js/briravio.min.js", true)).
                append("\"></script>\n");

        html.append("</head>\n");
        // Without font settings, the body falls back to a fixed medium-size class list.
        html.append("<body class=\"").
                append(fontSizeSettings != null ? fontSizeSettings.getBodyClass() : "fontSize_M pageListe").
                append("\">\n");
        html.append("<div class=\"wrapper\">\n");
        html.append("<div class=\"main_content\">\n");

        if (hasImageDiaporama)
        {
            //<!-- header "diaporama img" -->
            html.append("<header>\n");
            html.append("<div class=\"header_wrapper\">\n");
            // The padding-bottom percentage comes from scaleToSlide over the slides, which gives
            // the container its height before the images load.
            html.append("<div class=\"swiper-container\" style=\"").append("padding-bottom: " + scaleToSlide(100, diaporamaOne) + "%;").append("\">\n");
            html.append("<div class=\"swiper-wrapper\">\n");
            for (Iterator<PoiHelper.Slide> iterator = diaporamaOne.listIterator();
                 iterator.hasNext(); )
            {
                PoiHelper.Slide slide = iterator.next();
                html.append("<div class=\"swiper-slide\">\n");
                // Legends are optional; a null or empty legend emits no legend div at all.
                if (slide.legend != null && slide.legend.length() != 0)
                    html.append("<div class=\"swiper-legende\">").
                            append(slide.legend).append("</div>");
                html.append("<img src=\"" + slide.imagePath + "\">");
                html.append("</div>\n");
            }
            html.append("</div>\n");
            html.append("<div class=\"swiper-pagination\"></div>\n");
            // The magnifier link opens the fullscreen viewer; it is written even when hasFull is
            // false.
            html.append("<div class=\"swiper-loupe\">\n");
            html.append("<a href=\"javascript:openDiaporamaFullscreen();\">\n");
            html.append("</a>\n");
            html.append("</div>\n");
            html.append("</div> \n");
            html.append("</div>\n");
            html.append("<div class=\"clear\"></div>\n");
            html.append("</header>");
        }

        //<!-- article "title" -->
        html.append("<article>\n");
        html.append("<div class=\"article_wrapper\">\n");
        html.append("<div class=\"page-title-wrapper\">\n");
        html.append("<div class=\"page-title\">\n");
        html.append("<div class=\"page-title-text\">").
                append(poiLabel).append("</div>\n");
        html.append("</div>\n");
        html.append("<div class=\"clear\"></div>\n");
        html.append("<hr class=\"page-title-hr-dotted\">\n");
        html.append("</div>\n");
        // The item's id is shown as a paragraph only when it is non-empty.
        if (item.id != null && item.id.length() != 0)
            html.append("<p>").append(item.id).append("</p>");
        html.append("</div>\n");

        //<!-- list + header -->
        if (listTitle != null && listTitle.length() != 0)
        {
            html.append("<div class=\"list_flex_header\">\n");
            html.append("<div class=\"list_flex_header_text\">").
                    append(listTitle).
                    append("</div>\n");
            html.append("</div>");
        }
        html.append("<ul class=\"list_flex\">\n");
        // An empty or null entry list still yields an empty ul, so the page structure is the same
        // either way.
        if (itemList != null && itemList.size() != 0)
        {
            for (Iterator<ListEntry> iterator = itemList.listIterator();
                 iterator.hasNext(); )
            {
                ListEntry entry = iterator.next();
                html.append("<li");
                // Only unselected entries get the list_flex_icon class; a selected entry's li has
                // no class.
                if (!entry.selected)
                    html.append(" class=\"").append("list_flex_icon").append("\"");
                html.append(">\n");
                html.append("<a href=\"").append(entry.link).append("\">\n");
                html.append("<div class=\"list_flex_img\">\n");
                html.append("<img src=\"" + entry.icon + "\">\n");
                html.append("</div>\n");
                html.append("<div class=\"list_flex_text_wrapper\">\n");
                html.append("<div class=\"list_flex_text_first_line\">").
                        append(entry.title).append("</div>\n");
                // The second text line, the distance, is added only when it is non-empty.
                if (entry.distance != null && entry.distance.length() != 0)
                    html.append("<div class=\"list_flex_text_second_line\">").
                            append(entry.distance).append("</div>");
                html.append("</div>\n");
                html.append("<div class=\"list_flex_arrow\">\n");
                html.append("<img src=\"").append(resolver.resolve("/images/boutons/list_flex_arrow.png", true)).append("\">\n");
                // The hover variant of the arrow is present but starts hidden with display_none.
                html.append("<img class=\"display_none\" src=\"").append(resolver.resolve("/images/boutons/list_flex_arrow_hover.png", true)).append("\">\n");
                html.append("</div>\n");
                html.append("</a>\n");
                html.append("</li>\n");
            }
        }
        html.append("</ul>\n");
        html.append("</article>\n");
        // Closes main_content; the wrapper div opened in the body stays open until after the menu
        // and fullscreen block.
        html.append("</div> \n");

        //<!-- main menu -->
        html.append("<nav class=\"main_menu\">\n");
        // Each of the five menu anchors is always written with its class. The href is added only
        // when its condition holds, so a disabled item renders as an anchor with no link.
        html.append("<a class=\"").append(getBackMenuItemClass(poi)).append("\"");
        if (hasMultipleMenuItems(poi))
            html.append(" href=\"").
                    append("javascript:jsGo.go('goBack')").append("\"");
        html.append(">\n");
        html.append("</a>\n");
        html.append("<a class=\"").append(getHomeMenuItemClass(poi)).append("\"");
        if (isEnabledAlways(poi))
            html.append(" href=\"").append("javascript:jsGo.go('getHomePage')").append("\"");
        html.append(">\n");
        html.append("</a>\n");
        html.append("<a class=\"").append(getStepsMenuItemClass(poi)).append("\"");
        if (hasStoredSelection(poi))
            html.append(" href=\"").append("javascript:jsGo.go('getSteps')").append("\"");
        html.append(">\n");
        html.append("</a>\n");
        html.append("<a class=\"").append(getMapMenuItemClass(poi)).append("\"");
        if (isMapEnabled(poi))
            html.append(" href=\"").append("javascript:jsGo.go('./getMapIFoiList')").append("\"");
        html.append(">\n");
        html.append("</a>\n");
        html.append("<a class=\"").append(getInfosMenuItemClass(poi)).append("\"");
        if (isVisibleAlways(poi))
            html.append(" href=\"").append("javascript:jsGo.go('getInfoFoi?id=300-infos&infosActive=1')").append("\"");
        html.append(">\n");
        html.append("</a>\n");
        html.append("<div class=\"clear\"></div>\n");
        html.append("</nav> \n");

        //<!-- diaporama fullscreen -->
        if (hasFull)
        {
            // Unlike the thumbnail header, the fullscreen container's swiper-wrapper is written
            // empty; no slide markup for it is produced here.
            html.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            html.append("<div class=\"swiper-wrapper\"></div>\n");
            html.append("<div class=\"swiper-pagination\"></div>\n");
            html.append("<div class=\"swiper-loupe\">\n");
            html.append("<a href=\"javascript:closeDiaporamaFullscreen();\">\n");
            html.append("</a>\n");
            html.append("</div>\n");
            html.append("</div>");
        }

        html.append("</div>\n"); //# end layer "wrapper"

        //# JavaScript
        html.append("<script>\n").
                append("\t\t$(document).ready(function(){\n").
                append("\t\t\tpreventGhostClick(500);\n").
                append("\t\t\tif(hasDiapo) {\n").
                append("\t\t\t\tinitDiaporamaThumb(diapoDelai, hasFS);\n"). // start all diaporama
                append("\t\t\t}\n").
                append("\t\t\tbindLoupeHover();\n").
                append("\t\t\tbindMainMenuHover();\n").
                append("\t\t\tbindButtonHover();\n").
                append("\t\t\tbindListFlexHover();\n").
                append("            if (typeof hasElementToScrollTo != \"undefined\" && hasElementToScrollTo)\n").
                append("\t\t\t\tscrollToPos(posToScrollTo);\n").
                append("\t\t});\n").
                append("\t</script>\n").
                //# PAGE END
                append("</body>\n").
                append("</html>\n");

        // The whole document is returned as one string, wrapped together with the request.
        return new NamedItem(html.toString(), request);
    }
}
