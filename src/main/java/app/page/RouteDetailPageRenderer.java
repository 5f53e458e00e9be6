/*
 * Builds the full HTML detail page for one route and returns it as a single string. create takes
 * its collaborators from the resolver context: portal context, layout, settings, path resolvers,
 * font settings, a map and the routes download manager. It treats the request as the route tree
 * node. It queries the route's POI list and stage list, then appends inline scripts, the header
 * slideshow, route facts, download or start buttons, the stage list, bottom buttons, the four-item
 * menu and two popups into one StringBuffer. The inherited fields hasCurrentSlide and flagLoaded
 * are reset on each call that gets past the layout check.
 */
package app.page;

import app.broker.Broker;
import com.briravio.application.limousin.routesDL.IRoutesDownloadManager;
import com.briravio.font.FontSizeSettings;
import app.layout.Layout;
import media.SwfFile;
import app.slideshow.model.ConfigException;
import app.slideshow.model.NamedItem;
import app.slideshow.model.ObjectList;
import app.slideshow.model.Resolver;
import app.slideshow.model.Response;
import app.slideshow.model.Settings2;
import app.poi.PoiKeys;
import app.portal.PortalContext;
import query.ListQuery;
import request.Request;
import resource.PathResolver;
import tree.Attribute;
import tree.Tree;
import app.web.Localizer;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Page renderer that reuses RouteContent helpers for entries, flags, scripts, menu classes and
 * links, and inherits its state fields.
 */
public class RouteDetailPageRenderer extends RouteContent {

    @Override
    public Response create(final Request request, final Resolver.Context2 resolver_context) throws ConfigException {

        final ObjectList ol = (ObjectList) resolver_context;

        final PortalContext portalContext = ol.findInstance(PortalContext.class);
        final Broker broker = portalContext.getSession();
        final Tree node_esso_route = (Tree) request;
        final Layout layout = ol.findInstance(Layout.class);
        // Returns null before any field is touched or any query is built, so a layout without keys
        // leaves hasCurrentSlide and flagLoaded unchanged.
        if (layout.getKeys() == null)
            return null;

        final Settings2 settings = ol.findInstance(Settings2.class);
        // This resolver from the settings source resolves the css and js asset paths; the separate
        // langResolver below is only used to localize slides.
        final PathResolver pathResolver = (PathResolver) settings.getSource();

        final PathResolver langResolver = ol.findInstance(PathResolver.class);

        // May be null; the body tag then falls back to the class fontSize_M.
        final FontSizeSettings fontSize = ol.findInstance(FontSizeSettings.class);

        // Attribute 1 of the route names the POI list, and attribute 2 the stage list, which is
        // narrowed by the inherited routeFilter.
        final ListQuery listQueryPoi = new ListQuery(node_esso_route.getId(), node_esso_route.getAttribute(1), broker);
        final ListQuery listQueryPath = new ListQuery(node_esso_route.getId(), node_esso_route.getAttribute(2), broker, routeFilter);

        // Child node 1 configures the header thumbnail slideshow and child node 2 the full-screen
        // slideshow; either may be absent.
        final Attribute diapoThumb = node_esso_route.getChildNode(1);
        final Attribute diapoList = node_esso_route.getChildNode(2);


        // The POI entries only drive audio and video detection and their scripts; the stage
        // entries drive the stage count, the scroll score and the stage list.
        final List<PoiListRenderer.Entry> poiEntryList = getEntries(listQueryPoi, ol);
        final List<PoiListRenderer.PoiEntry> pathEntryList = buildSimpleEntries(listQueryPath, ol);

        // Set before the helper calls below, which may read or change these inherited flags.
        hasCurrentSlide = false;
        flagLoaded = true;

        final boolean isAudio = hasAudio(poiEntryList);
        final boolean isVideo = hasVideo(poiEntryList);

        // A null duration or distance hides its block in the route facts section.
        final String durationText = getDurationText(node_esso_route, layout);
        final String distanceText = getDistanceText(node_esso_route, layout);
        // Counts every stage entry, including those that are not PoiEntry. The stage list further
        // down renders only PoiEntry items, so the count can exceed the shown items. For example,
        // 5 entries give "5&nbsp;<span>…</span>".
        final String nrStages = pathEntryList.size() + "&nbsp;<span>" + Localizer.translate("route.steps") + "</span>";


        // Raw map instance, used only to build the back link of the bottom button.
        final Map currentMap = ol.findInstance(Map.class);

        final String strNodeName = node_esso_route.getName();
        final String strMoreInfo = getRouteTitle(node_esso_route, ol);
        final String strDesc = node_esso_route.getDescription();
        final String routeId = node_esso_route.getId();
        final String strStart = getRouteDescription(node_esso_route, layout);
        final boolean hasStart = strStart != null;
        final String strNameStart = getRouteName(node_esso_route, layout);
        final boolean isEnabledRoadToStart = hasRouteFlag(node_esso_route, layout);

        final StringBuffer sb = new StringBuffer();


        final SwfFile prevSwf;
        // A null or empty value means no thumbnail slideshow. Any other value must be exactly
        // "diaporama.swf" and must decode under the attribute's name, or rendering stops with a
        // ConfigException.
        if (diapoThumb != null && diapoThumb.getValue() != null && diapoThumb.getValue().length() != 0) {
            if (!diapoThumb.getValue().equals("diaporama.swf"))
                throw new ConfigException(3, "Fragment to display isn't a diaporama");
            prevSwf = settings.getMedia(diapoThumb.getValue());
            if (!prevSwf.canDecode(diapoThumb.getName()))
                throw new ConfigException(3, "poi diaporama can't be decoded");
        } else {
            prevSwf = null;
        }
        final List<Slideshow.Slide> prevDiap;
        if (prevSwf != null) {
            // Slides are built with the language resolver so legends and images follow the current
            // language.
            prevDiap = Slideshow.buildSlidesLocalized(prevSwf, langResolver);
        } else {
            prevDiap = null;
        }

        final int delay;
        // The pause delay is read from the SWF only when there are at least two slides. With a
        // single slide or none, 3000 is used, since there is nothing to cycle through.
        if (prevDiap != null && prevDiap.size() > 1) {
            delay = getPauseDelay(prevSwf);
        } else {
            delay = 3000;
        }

        // One slide is enough to render the header swiper and its script, using the 3000 default
        // delay.
        final boolean isThumb = prevDiap != null && prevDiap.size() > 0;

        final List<Slideshow.Slide> nextDiap;
        boolean isDiap = false;

        // Unlike the thumbnail, a value other than "diaporama.swf" is ignored here and no
        // full-screen slideshow is shown. Only a matching value that fails to decode throws.
        if (diapoList != null && diapoList.getValue() != null && diapoList.getValue().length() != 0 && diapoList.getValue().equals("diaporama.swf")) {
            final SwfFile diapoSwf = settings.getMedia(diapoList.getValue());
            if (!diapoSwf.canDecode(diapoList.getName()))
                throw new ConfigException(3, "list diaporama can't be decoded");
            // isDiap controls both the swiper script in the head and the empty full-screen
            // container near the end of the body.
            isDiap = true;
            nextDiap = Slideshow.buildSlidesLocalized(diapoSwf, langResolver);
        } else {
            nextDiap = null;
        }

        final String curTreeNodeId = node_esso_route.getId();
        // Id of the route currently selected in the portal session; a null value means no route is
        // selected, so isSelected is false.
        final String selectedRouteId = (String) portalContext.getAttribute(PoiKeys.sourceKey);
        // escape single quotes so the name can be used inside a JavaScript string literal
        final StringBuffer escapedName = new StringBuffer(node_esso_route.getName());
        // Two passes are needed because replacing ' directly with \' would leave a quote that
        // indexOf finds again from the start, looping forever. For example, O'Brien becomes
        // O#&!@#Brien here and then O\'Brien in the second loop.
        while (true) {
            final int indexOf = escapedName.indexOf("'");
            if (indexOf == -1) {
                break;
            }
            escapedName.replace(indexOf, indexOf + 1, "#&!@#");
        }
        while (true) {
            final int indexOf = escapedName.indexOf("#&!@#");
            if (indexOf == -1) {
                break;
            }
            // 5 is the length of the placeholder #&!@#.
            escapedName.replace(indexOf, indexOf + 5, "\\'");
        }
        final String name = escapedName.toString();
        final IRoutesDownloadManager routesDownloadManager = ol.findInstance(IRoutesDownloadManager.class);
        final boolean routeDownloaded = routesDownloadManager.isRouteDownloaded(curTreeNodeId);
        // Holds the update-available state of the route. It is written to
        // isDownloadingRouteContent, and the ready handler then shows the is-downloading popup.
        final boolean isDownloading = routesDownloadManager.isRouteUpdateAvailable(curTreeNodeId);
        final boolean isSelected = selectedRouteId != null && selectedRouteId.equals(node_esso_route.getId());
        // Holds the download size while the route is not downloaded or has an update, and null
        // otherwise. The download button, the progress total and the download popup all append it.
        final String version;
        // Example: a downloaded route with no update gets a null version, while a route that is
        // not downloaded, or one with an update, gets the manager's version text.
        if (!routeDownloaded || isDownloading) {
            version = routesDownloadManager.getRouteVersion(curTreeNodeId);
        } else {
            version = null;
        }
        // Null when the route has no transformed start position; the go-to-start button is then
        // omitted.
        final double[] start = getTransformedPosition(node_esso_route, ol);
        final boolean hasStartPosition = start != null;
        // The score is passed to the scroll script written first in the head.
        final float score = getScore(node_esso_route.getId(), pathEntryList, ol);

        sb.append("<!doctype html>\n");

        sb.append("<html lang=\"fr\">\n");
        sb.append("<head>\n");
        sb.append("<meta charset=\"UTF-8\">\n");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        sb.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/reset.min.css", true)).append("\" rel=\"stylesheet\">\n");
        sb.append("<link type=\"text/css\" href=\"").append(pathResolver.resolve("/css/layout.min.css", true)).append("\" rel=\"stylesheet\">\n");

        // The document-ready handler at the end reads hasDiapo, diapoDelai, hasFS,
        // hasElementToScrollTo, posToScrollTo and hasAudio. None of them are assigned in the
        // literal script text this method writes, so they come from the generated scripts appended
        // here ahead of it.
        sb.append("<script>").append(getScrollScript(score)).append("</script>\n");
        sb.append("<script>").append(buildFlagScriptWithAudio(isThumb, isDiap, isAudio)).append("</script>\n");
        if (isThumb) {
            sb.append("<script>").append(buildThumbScript(prevDiap, delay)).append("</script>");
        }
        if (isDiap) {
            sb.append("<script>").append(buildSwiperScript(nextDiap)).append("</script>");
        }
        sb.append("<script>");
        // Written as a literal true or false so the ready handler can test it directly.
        sb.append("var isDownloadingRouteContent = " + (isDownloading ? "true" : "false") + ";");
        sb.append("</script>\n");
        // Exactly one of the download script and the start-route script is emitted, depending on
        // whether the route is already downloaded.
        if (!routeDownloaded) {
            sb.append("<script>").append(getDownloadScript(curTreeNodeId, name)).append("</script>");
        }
        if (routeDownloaded) {
            sb.append("<script>").append(getStartRouteScript(curTreeNodeId)).append("</script>");
        }
        // The generated audio data script is placed before the audio library that follows it.
        if (isAudio) {
            sb.append("<script>").append(buildAudioScript(poiEntryList)).append("</script>");
        }
        if (isAudio) {
            sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/briravio_audio.min.js", true)).append("\"></script>");
        }
        // jQuery is loaded in the head because the ready handler at the end of the body calls
        // $(document).ready.
        sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/jquery.min.js", true)).append("\"></script>\n");
        sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/swiper.min.js", true)).append("\"></script>\n");
        sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/briravio.min.js", true)).append("\"></script>\n");
        sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/jquery.tap.min.js", true)).append("\"></script>\n");
        sb.append("</head>\n");
        // Example class value: fontSize_M page_itineraire  body_fr
        // body_with_bottom_button_wrapper, when no font settings exist and the language code is
        // FR.
        sb.append("<body id=\"id_page_itineraire\" class=\"").append((fontSize != null) ? fontSize.getBodyClass() : "fontSize_M").append(" page_itineraire  body_").append(Localizer.getLanguageCode().toLowerCase()).append("  body_with_bottom_button_wrapper").append("\" ontouchstart=\"\">\n");
        sb.append("<div class=\"body_background_wrapper\">\n");
        sb.append("<div class=\"body_background\">\n");
        sb.append("</div>\n");
        sb.append("</div>\n");
        sb.append("<div class=\"wrapper\">\n");
        sb.append("<div class=\"main_content\">\n");
        sb.append("<div class=\"header_wrapper\">\n");
        if (isThumb) {
            // The container's bottom padding is a percentage taken from getPercentComplete over
            // the thumbnail slides.
            sb.append("<div class=\"swiper-container\" style=\"").append("padding-bottom: " + getPercentComplete(prevDiap) + "%;").append("\">\n");
            sb.append("<div class=\"swiper-wrapper\">\n");
            // adds slides
            for (final Iterator it = prevDiap.listIterator(); it.hasNext(); ) {
                final Slideshow.Slide slide = (Slideshow.Slide) it.next();
                sb.append("<div class=\"swiper-slide\">\n");
                // The legend overlay is written only for a non-empty legend; the image is written
                // for every slide.
                if (slide.legend != null && slide.legend.length() != 0) {
                    sb.append("<div class=\"swiper-legende\">\n");
                    sb.append("<div class=\"swiper-legende-text\">").append(slide.legend).append("</div>\n");
                    sb.append("</div>");
                }
                sb.append("<img src=\"").append(slide.imageUrl).append("\">");
                sb.append("</div>\n");
            }
            sb.append("</div>\n");
            // Pagination starts hidden through the display_none class.
            sb.append("<div class=\"swiper-pagination  display_none\">\n");
            sb.append("<div class=\"clear\"></div>\n");
            sb.append("</div>\n");
            sb.append("</div>");
        }
        sb.append("<div class=\"page_title_wrapper\">\n");
        sb.append("<div class=\"page_title\">").append(strNodeName).append("</div>\n");
        // The caption is skipped when the route title is null or blank after trimming.
        if (strMoreInfo != null && strMoreInfo.trim().length() != 0) {
            sb.append("<div class=\"page_caption\">").append(strMoreInfo).append("</div>");
        }
        sb.append("</div>\n");
        // The zoom link starts hidden and opens the slideshow full screen for this page id.
        sb.append("<a class=\"swiper-loupe  display_none\"").append(" href=\"").append("javascript:openDiaporamaFullscreen('id_page_itineraire');").append("\">\n");
        sb.append("</a>\n");
        sb.append("</div>\n");
        // The facts block appears if any of duration, distance or start text exists. Inside it,
        // the stage count is always written.
        if (durationText != null || distanceText != null || strStart != null) {
            sb.append("<div class=\"infos_parcours_wrapper\">\n");
            sb.append("<div class=\"infos_parcours_line\">\n");
            if (durationText != null) {
                sb.append("<div class=\"infos_parcours_time_wrapper\">\n");
                sb.append("<div class=\"infos_parcours_time_icon\">\n");
                sb.append("</div>\n");
                sb.append("<div class=\"infos_parcours_time_text\">").append(durationText).append("</div>\n");
                sb.append("</div>");
            }
            if (distanceText != null) {
                sb.append("<div class=\"infos_parcours_distance_wrapper\">\n");
                sb.append("<div class=\"infos_parcours_distance_icon\">\n");
                sb.append("</div>\n");
                sb.append("<div class=\"infos_parcours_distance_text\">").append(distanceText).append("</div>");
                sb.append("</div>");
            }
            sb.append("<div class=\"infos_parcours_stops_wrapper\">\n");
            sb.append("<div class=\"infos_parcours_stops_icon\">\n");
            sb.append("</div>\n");
            sb.append("<div class=\"infos_parcours_stops_text\">").append(nrStages).append("</div>\n");
            sb.append("</div>\n");
            sb.append("</div>\n");
            // The start line is a second row, written only when a start description exists.
            if (hasStart) {
                sb.append("<div class=\"infos_parcours_line_start\">\n");
                sb.append("<div class=\"infos_parcours_start_wrapper\">\n");
                sb.append("<div class=\"infos_parcours_start_icon\">\n");
                sb.append("</div>\n");
                sb.append("<div class=\"infos_parcours_start_text\">").append(strStart).append("</div>\n");
                sb.append("</div>\n");
                sb.append("</div>");
            }
            sb.append("</div>");
        }
        // Shown only for routes not yet downloaded. In that case version was always fetched, so
        // the data-size line carries the manager's version text.
        if (!routeDownloaded) {
            sb.append("<a class=\"button_action  button_action_download\"").append(" href=\"").append("javascript:showPopupDownloadRoute();").append("\">\n");
            sb.append("<div class=\"button_action_container\">\n");
            sb.append("<div class=\"button_action_icon\">\n");
            sb.append("</div>\n");
            sb.append("<div class=\"button_action_text button_action_text_download\">").append(Localizer.translate("route.download")).append("</div>\n");
            sb.append("<div class=\"button_action_text button_action_text_data\">").append(Localizer.translate("route.downloadAmount") + version).append("</div>\n");
            sb.append("</div>\n");
            sb.append("</a>");
        }
        // The progress bar starts hidden with a current value of 0 and uses version as its total;
        // page scripts update it during a download.
        sb.append("<div class=\"progress_wrapper  display_none\">\n");
        sb.append("<div class=\"downloading_progress_text_wrapper\">\n");
        sb.append("<div class=\"downloading_progress_text\">").append(Localizer.translate("route.downloadProgress")).append("</div>\n");
        sb.append("<div class=\"downloading_progress_text_data\">\n");
        sb.append("<div class=\"downloading_progress_text_current\">\n");
        {
            sb.append("                            0\n");
            sb.append("                            \n");
        }
        sb.append("</div>\n");
        sb.append("<div class=\"downloading_progress_text_slash\">\n");
        {
            sb.append("                            /\n");
            sb.append("                        ");
        }
        sb.append("</div>\n");
        sb.append("<div class=\"downloading_progress_text_total\">").append(version).append("</div>\n");
        sb.append("</div>\n");
        sb.append("</div>\n");
        sb.append("<div class=\"downloading_progressbar_total\">\n");
        sb.append("<div class=\"downloading_progressbar_current\">\n");
        sb.append("</div>\n");
        sb.append("</div>\n");
        sb.append("</div>\n");
        // A downloaded route that is not the selected one offers the select button, which opens
        // the start popup.
        if (routeDownloaded && !isSelected) {
            sb.append("<a class=\"button_action  button_action_start\"").append(" href=\"").append("javascript:showPopupStartRoute();").append("\">\n");
            sb.append("<div class=\"button_action_container\">\n");
            sb.append("<div class=\"button_action_icon\">\n");
            sb.append("</div>\n");
            sb.append("<div class=\"button_action_text\">").append(Localizer.translate("route.select")).append("</div>\n");
            sb.append("</div>\n");
            sb.append("</a>");
        }
        // The go-to-start link needs a start position, the route being selected and the route flag
        // from the layout.
        if (hasStartPosition && isSelected && isEnabledRoadToStart) {
            sb.append("<a class=\"button_action  button_action_yaller\"");
            if (hasStartPosition) {
                sb.append(" href=\"");
                // Writes the second coordinate first, so start {2.35, 48.85} gives nav:48.85,2.35.
                sb.append("nav:" + start[1] + "," + start[0]);
                sb.append("\"");
            }
            sb.append(">\n");
            sb.append("<div class=\"button_action_container\">\n");
            sb.append("<div class=\"button_action_icon\">\n");
            sb.append("</div>\n");
            sb.append("<div class=\"button_action_text\">").append(strNameStart).append("</div>\n");
            sb.append("<div class=\"button_action_text\">").append(Localizer.translate("route.yaller.explication")).append("</div>\n");
            sb.append("</div>\n");
            sb.append("</a>");
        }
        if (strDesc != null) {
            sb.append("<div class=\"description\">").append(strDesc).append("</div>");
        }
        sb.append("<div class=\"liste_encadree_container\">\n");
        // Stages are listed only for a downloaded route that is also the selected one; otherwise
        // the bordered container stays empty.
        if (routeDownloaded && isSelected) {
            sb.append("<div class=\"liste liste_etapes colonnes-2\">\n");
            if (pathEntryList.size() != 0) {
                for (final Iterator it = pathEntryList.listIterator(); it.hasNext(); ) {
                    final PoiListRenderer.Entry entry = (PoiListRenderer.Entry) it.next();
                    // Entries that are not PoiEntry are skipped here, even though they count
                    // toward the stage total shown above.
                    if (entry instanceof PoiListRenderer.PoiEntry) {
                        // Example: a PoiEntry with id 42 and description done gives id
                        // liste_item_42 and class "liste_item done".
                        sb.append("<a id=\"").append("liste_item_" + ((PoiListRenderer.PoiEntry) entry).id).append("\" class=\"").append("liste_item " + entry.description).append("\" href=\"").append(((PoiListRenderer.PoiEntry) entry).url).append("\">\n");
                        sb.append("<div class=\"liste_item_image\"");
                        // The icon becomes an inline background image only when present; otherwise
                        // the image div has no style.
                        if (((PoiListRenderer.PoiEntry) entry).icon != null) {
                            sb.append(" style=\"");
                            sb.append("background-image: url(" + ((PoiListRenderer.PoiEntry) entry).icon + ");");
                            sb.append("\"");
                        }
                        sb.append(">\n");
                        sb.append("<div class=\"liste_item_image_fix\">\n");
                        sb.append("</div>\n");
                        sb.append("</div>\n");
                        sb.append("<div class=\"liste_item_highlight\">\n");
                        sb.append("</div>\n");
                        sb.append("<div class=\"liste_item_text\">\n");
                        if (((PoiListRenderer.PoiEntry) entry).name != null) {
                            sb.append("<div class=\"liste_item_text_line\">").append(((PoiListRenderer.PoiEntry) entry).name).append("</div>");
                        }
                        sb.append("</div>\n");
                        sb.append("</a>");
                    }
                }
            }
            sb.append("</div>");
        }
        sb.append("</div>\n");
        sb.append("</div>\n");
        // The wrapper is written only when at least one of the back or continue buttons applies.
        if (isAlternate() || isActive()) {
            sb.append("<div class=\"bottom_button_wrapper\">\n");
            sb.append("<div class=\"bottom_button_container\">\n");
            if (isAlternate()) {
                // The back target comes from buildBackLink on the map found in the context and is
                // passed as a string to jsGo.go.
                sb.append("<a class=\"bottom_button  bottom_button_retour\" href=\"").append("javascript:jsGo.go('" + buildBackLink(currentMap) + "')").append("\">");
                sb.append("<span>"+Localizer.translate("poi.back")+"</span>");
                sb.append("</a>");
            }
            if (isActive()) {
                sb.append("<a class=\"bottom_button  bottom_button_continuer\" href=\"").append("javascript:jsGo.go('" + getCurrentLinkUrl() + "')").append("\">");
                sb.append("<span>"+Localizer.translate("poi.next")+"</span>");
                sb.append("</a>");
            }
            sb.append("</div>\n");
            sb.append("</div>");
        }
        // Each of the four menu items always gets its class, but it gets an href only when its
        // check passes, so an inactive item is an anchor without a link.
        sb.append("<nav class=\"main_menu  main_menu_4 \">\n");
        sb.append("<a class=\"").append(getMenuItemClass(ol)).append("\"");
        if (isAvailable(ol)) {
            sb.append(" href=\"").append("javascript:jsGo.go('getHomePage')").append("\"");
        }
        sb.append(">\n");
        sb.append("<div class=\"main_menu_item_icon\"></div>\n");
        sb.append("<span>").append(Localizer.translate("menu.home.title")).append("</span>\n");
        sb.append("</a>\n");
        sb.append("<a class=\"").append(getMenuItemClassCurrent(ol)).append("\"");
        if (this.isReady(ol)) {
            sb.append(" href=\"").append("javascript:jsGo.go('getMapPage')").append("\"");
        }
        sb.append(">\n");
        sb.append("<div class=\"main_menu_item_icon\"></div>\n");
        sb.append("<span>").append(Localizer.translate("menu.map.title")).append("</span>\n");
        sb.append("</a>\n");
        sb.append("<a class=\"").append(getMenuItemClassActive(routeId, ol)).append("\"");
        // The steps item links to the home link only when isDifferentSource reports a different
        // source for this route id.
        if (isDifferentSource(routeId, ol)) {
            sb.append(" href=\"").append(getHomeLink(ol)).append("\"");
        }
        sb.append(">\n");
        sb.append("<div class=\"main_menu_item_icon\"></div>\n");
        sb.append("<span>").append(Localizer.translate("menu.steps.title")).append("</span>\n");
        sb.append("</a>\n");
        sb.append("<a class=\"").append(getMenuItemClassFor(routeId, ol)).append("\"");
        if (isAllowed(routeId, ol)) {
            // The lexicon item points to a fixed info page id rather than one derived from the
            // route.
            sb.append(" href=\"").append("javascript:jsGo.go('getInfoFoi?id=13001-lexicon')").append("\"");
        }
        sb.append(">\n");
        sb.append("<div class=\"main_menu_item_icon\"></div>\n");
        sb.append("<span>").append(Localizer.translate("menu.lexique.title")).append("</span>\n");
        sb.append("</a>\n");
        sb.append("<div class=\"clear\"></div>\n");
        sb.append("</nav>\n");
        // The full-screen container is written empty; its slides come from the swiper script
        // emitted in the head.
        if (isDiap) {
            sb.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            sb.append("<div class=\"swiper-wrapper\"></div>\n");
            sb.append("<div class=\"swiper-pagination\"></div>\n");
            sb.append("<a class=\"swiper-loupe  icon-zoom-out\" href=\"").append("javascript:closeDiaporamaFullscreen('id_page_itineraire');").append("\">\n").append("</a>\n").append("</div>");
        }
        sb.append("<div class=\"popup  popup_download  display_none\">\n");
        sb.append("<div class=\"popup_content\">\n");
        sb.append("<div class=\"popup_title\">").append(Localizer.translate("route.downloadPopupTitle")).append("</div>\n");
        // Uses the raw route name inside HTML text. The escaped copy is only for JavaScript
        // strings.
        sb.append("<div class=\"popup_description\">").append(Localizer.translate("route.downloadPopupDescription") + "\"" + node_esso_route.getName() + "\"&nbsp;(" + version + ")").append("</div>\n");
        sb.append("<div class=\"popup_button_wrapper\">\n");
        // Cancel hides the popup; the download button calls startDownloadRoute.
        sb.append("<a class=\"popup_button  popup_button_cancel\" href=\"").append("javascript:hidePopupDownloadRoute();").append("\">\n").append("<span>").append(Localizer.translate("route.download.cancel")).append("</span>\n").append("</a>\n").append("<a class=\"popup_button  popup_button_download\" href=\"").append("javascript:startDownloadRoute();").append("\">\n").append("<span>").append(Localizer.translate("route.download.start")).append("</span>\n").append("</a>\n").append("</div>\n").append("</div>\n").append("</div>\n");
        sb.append("<div class=\"popup  popup_start  display_none\">\n");
        sb.append("<div class=\"popup_content\">\n");
        sb.append("<div class=\"popup_title\">").append(Localizer.translate("route.startWarningTitle")).append("</div>\n");
        sb.append("<div class=\"popup_description\">").append(Localizer.translate("route.startWarningText")).append("</div>\n");
        sb.append("<div class=\"popup_button_wrapper\">\n");
        sb.append("<a class=\"popup_button  popup_button_start\" href=\"").append("javascript:startRoute();").append("\">\n").append("<span>").append(Localizer.translate("route.start")).append("</span>\n").append("</a>\n").append("</div>\n").append("</div>\n").append("</div>\n");
        sb.append("</div>\n");
        // Video data and the video library are placed at the end of the body, after all page
        // markup.
        if (isVideo) {
            sb.append("<script type=\"text/javascript\" language=\"JavaScript\">").append(buildVideoScript(poiEntryList)).append("</script>");
        }
        if (isVideo) {
            sb.append("<script type=\"text/javascript\" src=\"").append(pathResolver.resolve("/js/briravio_video.min.js", true)).append("\"></script>");
        }
        // Runs once the DOM is ready and uses the globals and libraries emitted earlier, so it
        // must stay after those scripts.
        sb.append("<script>\n");
        sb.append("        $(document).ready(function() {\n");
        sb.append("            preventGhostClick(500);\n");
        sb.append("            if (hasDiapo)\n");
        sb.append("                initDiaporamaThumb('id_page_itineraire', diapoDelai, hasFS);\n");
        sb.append("            if (isDownloadingRouteContent)\n");
        sb.append("                showPopupIsDownloadingRoute();\n");
        sb.append("            displayBottomButtonWrapperScroll('id_page_itineraire');\n");
        sb.append("            if (hasElementToScrollTo)\n");
        sb.append("\t\t\t\tscrollToPos(posToScrollTo);\n");
        sb.append("            if (hasAudio) {\n");
        sb.append("                initPlayerAudio();\n");
        sb.append("                bindProgressbarTap();\n");
        sb.append("            }\n");
        sb.append("        });\n");
        sb.append("    </script>\n");
        sb.append("</body>\n");
        sb.append("</html>\n");
        // Pairs the finished HTML with the original request.
        return new NamedItem(sb.toString(), request);
    }

}
