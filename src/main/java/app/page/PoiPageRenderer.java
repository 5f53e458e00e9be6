/*
 * Builds the complete HTML page for one point of interest and returns it as a single string.
 * `create` first gathers everything it needs: two entry lists loaded through queries on the POI,
 * up to two slideshow media decoded into slide lists, five optional text fields, and three request
 * parameters. From these it computes boolean flags. The flags then decide which inline scripts,
 * library includes and markup blocks are appended, in document order, to one buffer. The closing
 * ready handler refers to JavaScript names such as hasDiapo, diapoDelai and hasFS, which the
 * handler itself does not declare; the inline scripts written earlier in the head come before it.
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
 * Overrides only `create`. The list loading, flag, link and script-building helpers it calls come
 * from `PoiListRenderer` and the surrounding package.
 */
public class PoiPageRenderer extends PoiListRenderer {
    /**
     * Expects `entity` to be a `Tree` and `request` to be an `ObjectList`; any other type fails on
     * the casts with `ClassCastException`. It throws `ConfigException` with code 3 when a
     * slideshow media file fails to decode, and nothing is returned in that case.
     */
    @Override
    public Response create(Request entity, Resolver.Context2 request) throws ConfigException {
        // Every later lookup (portal session, settings, resolvers, font settings, request
        // parameters) goes through `findInstance` on this one context.
        ObjectList context = (ObjectList) request;
        // The session broker is passed to both list queries so that they run against the same
        // session.
        Broker settings = context.findInstance(PortalContext.class).getSession();
        Tree poi = (Tree) entity;
        // Both queries use the same POI id and session but differ in the POI attribute: attribute
        // 1 feeds the upper list and attribute 2 feeds the lower list.
        ListQuery upperQuery = new ListQuery(poi.getId(), poi.getAttribute(1), settings);
        ListQuery lowerQuery = new ListQuery(poi.getId(), poi.getAttribute(2), settings);
        // Child node 1 describes the small header slideshow and child node 2 the fullscreen one.
        // Each is used only if its value passes the check further down.
        Attribute diaporamaMedia = poi.getChildNode(1);
        Attribute fullscreenMedia = poi.getChildNode(2);
        // Both lists are loaded before `flagLoaded` is set, so the flag is raised only after both
        // queries have returned.
        List<Entry> upperItems = getEntries(upperQuery, context);
        List<Entry> lowerItems = getEntries(lowerQuery, context);
        this.flagLoaded = true;
        // This runs before any markup is built; the "next" bottom button further down emits
        // `getCurrentLinkUrl()`.
        updateCurrentLink(poi, 3);
        // `hasAudio` controls both the inline audio script and the `guide_audio` include.
        // `hasVideo` controls the two video script blocks at the end of the body.
        boolean hasAudio = hasAudioInAny(upperItems, lowerItems);
        boolean hasVideo = hasVideoInAny(upperItems, lowerItems);
        Element longDescriptionField = poi.getElement(1);
        boolean hasLongDescription;
        // A field counts as present only if its element exists and its text has at least one
        // character. The check is on length, not on trimmed text, so a text of a single space
        // still gives true.
        if (longDescriptionField != null && longDescriptionField.getText() != null && longDescriptionField.getText().length() != 0) {
            hasLongDescription = true;
        } else {
            hasLongDescription = false;
        }
        // Element 2 is shown as the address line, element 3 as the phone line, element 4 as the
        // website line and element 5 as the email line. Each uses the same presence test as the
        // long description.
        Element addressField = poi.getElement(2);
        boolean hasAddress;
        if (addressField != null && addressField.getText() != null && addressField.getText().length() != 0) {
            hasAddress = true;
        } else {
            hasAddress = false;
        }
        Element phoneField = poi.getElement(3);
        boolean hasPhone;
        if (phoneField != null && phoneField.getText() != null && phoneField.getText().length() != 0) {
            hasPhone = true;
        } else {
            hasPhone = false;
        }
        Element websiteField = poi.getElement(4);
        boolean hasWebsite;
        if (websiteField != null && websiteField.getText() != null && websiteField.getText().length() != 0) {
            hasWebsite = true;
        } else {
            hasWebsite = false;
        }
        Element emailField = poi.getElement(5);
        boolean hasEmail;
        if (emailField != null && emailField.getText() != null && emailField.getText().length() != 0) {
            hasEmail = true;
        } else {
            hasEmail = false;
        }
        String name = poi.getName();
        String description = poi.getDescription();
        // Falls back to an empty string, but the value is only appended inside the
        // `hasLongDescription` block anyway.
        String longDescription = hasLongDescription ? longDescriptionField.getText() : "";
        String id = poi.getId();
        String caption = getSlideSubtitle(poi, context);
        Settings2 resources = context.findInstance(Settings2.class);
        // Stylesheets and scripts are resolved through the settings source, while slide image URLs
        // use the context's own `PathResolver`. These are two separate resolvers and should not be
        // swapped.
        PathResolver assetResolver = (PathResolver) resources.getSource();
        PathResolver urlResolver = context.findInstance(PathResolver.class);
        FontSizeSettings fontSettings = context.findInstance(FontSizeSettings.class);
        SwfFile diaporamaFile;
        List slides;
        // The header slideshow is used only when the node value is exactly "diaporama.swf"; any
        // other value, such as "intro.swf", leaves both `slides` and `diaporamaFile` null. The
        // file is fetched by that value, but it is decoded with the node's name.
        if (diaporamaMedia != null && diaporamaMedia.getValue() != null && diaporamaMedia.getValue().length() != 0 && diaporamaMedia.getValue().equals("diaporama.swf")) {
            diaporamaFile = resources.getMedia(diaporamaMedia.getValue());
            // A decode failure stops the whole page with `ConfigException` code 3. At this point
            // nothing has been appended yet.
            if (!diaporamaFile.decode(diaporamaMedia.getName())) {
                throw new ConfigException(3, "poi diaporama can't be decoded");
            }
            slides = Slideshow.buildSlidesLocalized(diaporamaFile, urlResolver);
        } else {
            slides = null;
            diaporamaFile = null;
        }
        // The pause is read from the file only when there are at least two slides. With one slide,
        // or none, the fixed 3000 is used. `diaporamaFile` is non-null whenever `slides` is, so
        // `getPauseDelay` never receives the null branch.
        int slideDelay;
        if (slides != null && slides.size() > 1) {
            slideDelay = getPauseDelay(diaporamaFile);
        } else {
            slideDelay = 3000;
        }
        // A media file that decodes to zero slides gives false here, so no header swiper markup or
        // thumbnail script is emitted.
        boolean hasDiaporama;
        if (slides != null && slides.size() > 0) {
            hasDiaporama = true;
        } else {
            hasDiaporama = false;
        }
        List<Slideshow.Slide> fullscreenSlides;
        boolean hasFullscreen;
        // This uses the same exact-value test as the header slideshow. However, `hasFullscreen`
        // becomes true as soon as decoding succeeds, even if the resulting slide list is empty,
        // unlike `hasDiaporama`.
        if (fullscreenMedia != null && fullscreenMedia.getValue() != null && fullscreenMedia.getValue().length() != 0 && fullscreenMedia.getValue().equals("diaporama.swf")) {
            SwfFile fullscreenFile = resources.getMedia(fullscreenMedia.getValue());
            if (!fullscreenFile.decode(fullscreenMedia.getName())) {
                throw new ConfigException(3, "poi diaporama fs can't be decoded");
            }
            fullscreenSlides = Slideshow.buildSlidesLocalized(fullscreenFile, urlResolver);
            hasFullscreen = true;
        } else {
            fullscreenSlides = null;
            hasFullscreen = false;
        }
        // The parameter map is raw, so each value is cast to `String`. A non-string value under
        // one of these keys would throw `ClassCastException`.
        Map parameters = context.findInstance(Map.class);
        String onResume = (String) parameters.get("onresume");
        boolean hasOnResume;
        // A present, non-empty "onresume" parameter marks the page as being resumed rather than
        // newly shown.
        if (onResume != null && onResume.length() != 0) {
            hasOnResume = true;
        } else {
            hasOnResume = false;
        }
        String pushed = (String) parameters.get("pushed");
        boolean wasPushed;
        if (pushed != null && pushed.length() != 0) {
            wasPushed = true;
        } else {
            wasPushed = false;
        }
        String gbParam = (String) parameters.get("gb");
        // The push sound plays only when "pushed" is non-empty and both "onresume" and "gb" are
        // absent or empty. For example, pushed=1 with gb=x gives no sound.
        boolean hasGbParam = gbParam != null && gbParam.length() != 0;
        // A freshly pushed page (not resumed, not reached via "gb") plays the push sound
        if (wasPushed && !hasOnResume && !hasGbParam) {
            // The sound starts before any HTML is built, so an exception later in rendering
            // still leaves it playing.
            FeedbackPlayer.playShared(((FileRoot) resources.getSource()).toAbsolutePath(resources.getDefaultSound()));
        }
        // The value is computed from the POI id and both lists, and is passed straight into the
        // scroll script in the head.
        float scrollPosition = getScoreOrDefault(poi.getId(), upperItems, lowerItems, context);
        // The whole document is built in this one buffer. Nothing is written out until the final
        // `toString` in the return.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<!doctype html>\n");
        buffer.append("<html lang=\"fr\">\n");
        buffer.append("<head>\n");
        buffer.append("<meta charset=\"UTF-8\">\n");
        buffer.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n");
        // Every stylesheet and script path goes through the same `resolve` call with `true` as its
        // second argument. New assets should follow the same pattern.
        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(assetResolver.resolve("/css/reset.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");
        buffer.append("<link type=\"text/css\" href=\"");
        buffer.append(assetResolver.resolve("/css/layout.min.css", true));
        buffer.append("\" rel=\"stylesheet\">\n");
        // The scroll and flag scripts are always emitted, and they come before the library
        // scripts. The ready handler at the end of the body relies on both.
        buffer.append("<script>");
        buffer.append(getScrollScript(scrollPosition));
        buffer.append("</script>\n");
        buffer.append("<script>");
        buffer.append(buildFlagScriptFull(hasDiaporama, hasFullscreen, hasAudio, hasLongDescription));
        buffer.append("</script>\n");
        // The thumbnail script receives the same slide list and delay that size the swiper markup
        // in the body.
        if (hasDiaporama) {
            buffer.append("<script>");
            buffer.append(buildThumbScript(slides, slideDelay));
            buffer.append("</script>");
        }
        // The fullscreen slides exist only as script data. The matching container near the end of
        // the body is emitted with an empty `swiper-wrapper`.
        if (hasFullscreen) {
            buffer.append("<script>");
            buffer.append(buildSwiperScript(fullscreenSlides));
            buffer.append("</script>");
        }
        if (hasAudio) {
            buffer.append("<script>");
            buffer.append(buildAudioScriptMerged(upperItems, lowerItems));
            buffer.append("</script>");
        }
        // This is a second check of the same flag, which keeps the inline audio data ahead of the
        // `guide_audio` library that follows it.
        if (hasAudio) {
            buffer.append("<script type=\"text/javascript\" src=\"");
            buffer.append(assetResolver.resolve("/js/guide_audio.min.js", true));
            buffer.append("\"></script>");
        }
        // These four libraries are loaded on every page, after the conditional inline scripts. The
        // ready handler at the bottom uses jQuery's `$`.
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(assetResolver.resolve("/js/jquery.min.js", true));
        buffer.append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(assetResolver.resolve("/js/swiper.min.js", true));
        buffer.append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(assetResolver.resolve("/js/jquery.tap.min.js", true));
        buffer.append("\"></script>\n");
        buffer.append("<script type=\"text/javascript\" src=\"");
        buffer.append(assetResolver.resolve("/js/guide.min.js", true));
        buffer.append("\"></script>\n");
        buffer.append("</head>\n");
        // The body id "id_page_poi" is the same literal passed to the JavaScript calls in the
        // loupe links and the ready handler. All of them must be changed together.
        buffer.append("<body id=\"id_page_poi\" class=\"");
        // Without `FontSizeSettings` the class defaults to "fontSize_M". For example, with
        // language code "FR" and no font settings the result is "fontSize_M page_poi body_fr
        // body_with_bottom_button_wrapper".
        buffer.append(new StringBuilder().append(fontSettings != null ? fontSettings.getBodyClass() : "fontSize_M")
                .append(" page_poi body_").append(Localizer.getLanguageCode().toLowerCase()).append(" body_with_bottom_button_wrapper")
                .toString());
        buffer.append("\" ontouchstart=\"\">\n");
        buffer.append("<div class=\"body_background_wrapper\">\n");
        buffer.append("<div class=\"body_background\">\n");
        buffer.append("</div>\n");
        buffer.append("</div>\n");
        buffer.append("<div class=\"wrapper\">\n");
        buffer.append("<div class=\"main_content\">\n");
        buffer.append("<div class=\"header_wrapper\">\n");
        // The container's padding-bottom percentage comes from `getPercentComplete(slides)`. The
        // swiper block is emitted only when at least one slide exists.
        if (hasDiaporama) {
            buffer.append("<div class=\"swiper-container\" style=\"");
            buffer.append("padding-bottom: " + getPercentComplete(slides) + "%;");
            buffer.append("\">\n");
            buffer.append("<div class=\"swiper-wrapper\">\n");
            // Each slide becomes one `swiper-slide` div. A legend block is added only for a
            // non-null, non-empty legend, followed by the image using the slide's resolved URL.
            Iterator iterator = slides.listIterator();
            while (iterator.hasNext()) {
                Slideshow.Slide slide = (Slideshow.Slide) iterator.next();
                buffer.append("<div class=\"swiper-slide\">\n");
                String legend = slide.legend;
                if (legend != null && legend.length() != 0) {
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
            // The pagination is emitted with `display_none`, so it starts hidden.
            buffer.append("<div class=\"swiper-pagination  display_none\">\n");
            buffer.append("<div class=\"clear\"></div>\n");
            buffer.append("</div>\n");
            buffer.append("</div>");
        }
        // The title is always written. The caption appears only when it is non-blank after `trim`,
        // which is a stricter test than the length-only checks on the POI fields.
        buffer.append("<div class=\"page_title_wrapper\">\n");
        buffer.append("<div class=\"page_title\">");
        buffer.append(name);
        buffer.append("</div>\n");
        if (caption != null && caption.trim().length() != 0) {
            buffer.append("<div class=\"page_caption\">");
            buffer.append(caption);
            buffer.append("</div>");
        }
        buffer.append("</div>\n");
        // The zoom link is always emitted with `display_none`, even when there is no header or
        // fullscreen slideshow.
        buffer.append("<a class=\"swiper-loupe  display_none\" href=\"javascript:openDiaporamaFullscreen('id_page_poi');\">\n");
        buffer.append("</a>\n");
        buffer.append("</div>\n");
        // This list wrapper is opened and closed even when the upper list is empty. Each entry is
        // tested against three types in turn, and an entry of any other type produces no markup.
        buffer.append("<div class=\"liste liste_etroite colonnes-2\">\n");
        if (upperItems != null && upperItems.size() != 0) {
            Iterator iterator = upperItems.listIterator();
            while (iterator.hasNext()) {
                Entry item = (Entry) iterator.next();
                // Video entries use `href="#"` and pass their index to `camPlayVideo`. The entry's
                // description is appended as extra CSS classes.
                if (item instanceof VideoEntry) {
                    buffer.append("<a class=\"");
                    buffer.append("liste_item liste_button_action_video " + item.description);
                    buffer.append("\" href=\"#\" onclick=\"");
                    VideoEntry videoItem = (VideoEntry) item;
                    buffer.append("javascript:camPlayVideo(this," + videoItem.index + ");");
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
                    buffer.append(videoItem.name);
                    buffer.append("</div>\n");
                    buffer.append("</div>\n");
                    buffer.append("</a>");
                }
                // POI entries link to their own URL, with the anchor id "liste_item_" plus the
                // entry id. The name line is omitted when the name is null.
                if (item instanceof PoiEntry) {
                    buffer.append("<a id=\"");
                    buffer.append("liste_item_" + ((PoiEntry) item).id);
                    buffer.append("\" class=\"");
                    buffer.append("liste_item " + item.description);
                    buffer.append("\" href=\"");
                    Entry linkItem = (PoiEntry) item;
                    buffer.append(linkItem.url);
                    buffer.append("\">\n");
                    buffer.append("<div class=\"liste_item_highlight\"></div>\n");
                    buffer.append("<div class=\"icon_visited\">\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"liste_item_icone_container\">\n");
                    buffer.append("<div class=\"liste_item_icone\">\n");
                    buffer.append("</div>\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"liste_item_text\">\n");
                    if (linkItem.name != null) {
                        buffer.append("<div class=\"liste_item_text_line\">");
                        buffer.append(linkItem.name);
                        buffer.append("</div>");
                    }
                    buffer.append("</div>\n");
                    buffer.append("</a>");
                }
                // The player div id "audio_player_" plus the index matches the index passed to
                // `playPausePlayerAudio`. The total time starts at "00:00" and the progress range
                // runs from 0 to 100 in steps of 1.
                if (item instanceof AudioEntry) {
                    buffer.append("<div id=\"");
                    buffer.append("audio_player_" + ((AudioEntry) item).index);
                    buffer.append("\" class=\"");
                    buffer.append("liste_item audio_player_container " + item.description);
                    buffer.append("\">\n");
                    buffer.append("<div class=\"liste_item_highlight\"></div>\n");
                    buffer.append("<div class=\"icon_visited\">\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"audio_player_play_and_time_wrapper\">\n");
                    buffer.append("<div class=\"audio_player_play_button_container\">\n");
                    buffer.append("<a class=\"audio_player_play_pause_button\" onclick=\"");
                    AudioEntry audioItem = (AudioEntry) item;
                    buffer.append("javascript:playPausePlayerAudio(" + audioItem.index + ");");
                    buffer.append("\">\n");
                    buffer.append("</a>\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"audio_player_time_wrapper\">\n");
                    buffer.append("<span class=\"audio_player_time_total\">00:00</span>\n");
                    buffer.append("</div>\n");
                    buffer.append("</div>\n");
                    buffer.append("<div class=\"audio_player_info_container\">\n");
                    buffer.append("<div class=\"audio_player_title\">");
                    buffer.append(audioItem.name);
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
        // This closes the upper list wrapper opened before the null and size check.
        buffer.append("</div>\n");
        // Only a null description is skipped; an empty description still produces an empty div.
        if (description != null) {
            buffer.append("<div class=\"description\">");
            buffer.append(description);
            buffer.append("</div>");
        }
        // The show and hide link texts are localized. Their empty `href` values leave the behavior
        // to the `bindLongDescription` call in the ready handler.
        if (hasLongDescription) {
            buffer.append("<div class=\"read_more_wrapper\">\n");
            buffer.append("<div class=\"description_long\">");
            buffer.append(longDescription);
            buffer.append("</div>\n");
            buffer.append("<a class=\"read_more show\" href=\"\">");
            buffer.append(Localizer.translate("more.show"));
            buffer.append("</a>\n");
            buffer.append("<a class=\"read_less\" href=\"\">");
            buffer.append(Localizer.translate("more.hide"));
            buffer.append("</a>\n");
            buffer.append("</div>");
        }
        // The info wrapper is written only if at least one of the four contact fields passed the
        // presence test. Each line inside is added independently.
        if (hasAddress || hasPhone || hasWebsite || hasEmail) {
            buffer.append("<div class=\"poi_info_wrapper\">\n");
            if (hasAddress) {
                buffer.append("<div class=\"poi_info_line  poi_info_line_localisation\">\n");
                buffer.append("<div class=\"poi_info_title\">");
                buffer.append(Localizer.translate("poi.address"));
                buffer.append("</div>\n");
                buffer.append("<div class=\"poi_info_text\">");
                buffer.append(addressField.getText());
                buffer.append("</div>\n");
                buffer.append("</div>");
            }
            if (hasPhone) {
                buffer.append("<div class=\"poi_info_line  poi_info_line_phone\">\n");
                buffer.append("<div class=\"poi_info_title\">");
                buffer.append(Localizer.translate("poi.phone"));
                buffer.append("</div>\n");
                buffer.append("<a class=\"poi_info_text\" href=\"");
                // The `tel:` target is passed through `toSlug`, while the link text shows the
                // phone number exactly as stored.
                buffer.append("tel:" + toSlug(phoneField.getText()));
                buffer.append("\">");
                buffer.append(phoneField.getText());
                buffer.append("</a>\n");
                buffer.append("</div>");
            }
            if (hasWebsite) {
                buffer.append("<div class=\"poi_info_line  poi_info_line_website\">\n");
                buffer.append("<div class=\"poi_info_title\">");
                buffer.append(Localizer.translate("poi.website"));
                buffer.append("</div>\n");
                buffer.append("<a class=\"poi_info_text\" href=\"");
                // The website text is normalized once for the `href` and again for the visible
                // text, so both show the same normalized form.
                buffer.append(normalizeUrl(websiteField.getText()));
                buffer.append("\">");
                buffer.append(normalizeUrl(websiteField.getText()));
                buffer.append("</a>\n");
                buffer.append("</div>");
            }
            if (hasEmail) {
                buffer.append("<div class=\"poi_info_line  poi_info_line_email\">\n");
                buffer.append("<div class=\"poi_info_title\">");
                buffer.append(Localizer.translate("poi.email"));
                buffer.append("</div>\n");
                buffer.append("<a class=\"poi_info_text\" href=\"");
                // The `mailto:` target uses `trimValue`, while the visible text keeps the raw
                // field text.
                buffer.append("mailto:" + trimValue(emailField.getText()));
                buffer.append("\">");
                buffer.append(emailField.getText());
                buffer.append("</a>\n");
                buffer.append("</div>");
            }
            buffer.append("</div>");
        }
        // The bordered container is always emitted. The header and list inside it appear only when
        // the lower list has entries.
        buffer.append("<div class=\"liste_encadree_container\">\n");
        if (lowerItems != null && lowerItems.size() != 0) {
            buffer.append("<div class=\"liste_header\">\n");
            buffer.append("<div class=\"liste_header_icon  liste_header_icon_default\">\n");
            buffer.append("</div>\n");
            buffer.append("<div class=\"liste_header_text\">");
            buffer.append(Localizer.translate("poi.lowerListTitle"));
            buffer.append("</div>\n");
            buffer.append("</div>");
        }
        if (lowerItems != null && lowerItems.size() != 0) {
            buffer.append("<div class=\"liste colonnes-2\">\n");
            // This repeats the enclosing size check, so inside this block it is always true.
            if (lowerItems.size() != 0) {
                Iterator iterator = lowerItems.listIterator();
                while (iterator.hasNext()) {
                    Entry item = (Entry) iterator.next();
                    // The lower list renders only POI and video entries, each with an optional
                    // background image. Audio entries in this list produce no markup.
                    if (item instanceof PoiEntry) {
                        buffer.append("<a id=\"");
                        buffer.append("liste_item_" + ((PoiEntry) item).id);
                        buffer.append("\" class=\"");
                        buffer.append("liste_item " + item.description);
                        buffer.append("\" href=\"");
                        PoiEntry linkItem = (PoiEntry) item;
                        buffer.append(linkItem.url);
                        buffer.append("\">\n");
                        buffer.append("<div class=\"liste_item_image\"");
                        // The background-image style is added only when the entry has an icon.
                        // Otherwise the image div is written without a style attribute.
                        if (linkItem.icon != null) {
                            buffer.append(" style=\"");
                            buffer.append("background-image: url(" + linkItem.icon + ");");
                            buffer.append("\"");
                        }
                        buffer.append(">\n");
                        buffer.append("<div class=\"liste_item_image_fix\">\n");
                        buffer.append("</div>\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"liste_item_highlight\">\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"icon_visited\">\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"liste_item_icone_container\">\n");
                        buffer.append("<div class=\"liste_item_icone\">\n");
                        buffer.append("</div>\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"liste_item_text\">\n");
                        if (linkItem.name != null) {
                            buffer.append("<div class=\"liste_item_text_line\">");
                            buffer.append(linkItem.name);
                            buffer.append("</div>");
                        }
                        buffer.append("</div>\n");
                        buffer.append("</a>");
                    }
                    if (item instanceof VideoEntry) {
                        buffer.append("<a class=\"");
                        buffer.append("liste_item liste_button_action_video " + item.description);
                        buffer.append("\" href=\"#\" onclick=\"");
                        VideoEntry videoItem = (VideoEntry) item;
                        buffer.append("javascript:camPlayVideo(this," + videoItem.index + ");");
                        buffer.append("\">\n");
                        buffer.append("<div class=\"liste_item_image\"");
                        // Video entries use `extraInfo` as their background image, where POI
                        // entries use `icon`.
                        if (videoItem.extraInfo != null) {
                            buffer.append(" style=\"");
                            buffer.append("background-image: url(" + videoItem.extraInfo + ");");
                            buffer.append("\"");
                        }
                        buffer.append(">\n");
                        buffer.append("<div class=\"liste_item_image_fix\">\n");
                        buffer.append("</div>\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"liste_item_highlight\"></div>\n");
                        buffer.append("<div class=\"icon_visited\">\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"liste_item_icone_container\">\n");
                        buffer.append("<div class=\"liste_item_icone\">\n");
                        buffer.append("</div>\n");
                        buffer.append("</div>\n");
                        buffer.append("<div class=\"liste_item_text\">\n");
                        buffer.append("<div class=\"liste_item_text_line\">");
                        buffer.append(videoItem.name);
                        buffer.append("</div>\n");
                        buffer.append("</div>\n");
                        buffer.append("</a>");
                    }
                }
            }
            buffer.append("</div>");
        }
        // The first close ends the bordered list container and the second ends `main_content`. The
        // outer wrapper stays open until after the fullscreen container.
        buffer.append("</div>\n");
        buffer.append("</div>\n");
        // The button bar appears when either condition holds. `isAlternate()` adds the back button
        // and `isActive()` adds the next button, in that order.
        if (isAlternate() || isActive()) {
            buffer.append("<div class=\"bottom_button_wrapper\">\n");
            buffer.append("<div class=\"bottom_button_container\">\n");
            if (isAlternate()) {
                buffer.append("<a class=\"bottom_button  bottom_button_retour\" href=\"");
                // The back target comes from the request parameters and is placed inside a
                // single-quoted JavaScript string passed to `jsGo.go`.
                buffer.append("javascript:jsGo.go('" + buildBackLink(parameters) + "')");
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
        // The menu always has four entries: home, map, steps and lexicon. Each class comes from a
        // helper, and an `href` is added only when the matching predicate returns true; without it
        // the anchor has no link.
        buffer.append("<nav class=\"main_menu  main_menu_4 \">\n");
        buffer.append("<a class=\"");
        buffer.append(getMenuItemClass(context));
        buffer.append("\"");
        if (isAvailable(context)) {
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
        buffer.append(getMenuItemClassCurrent(context));
        buffer.append("\"");
        if (isReady(context)) {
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
        // The steps entry depends on the POI id as well as the context, and when enabled it links
        // to `getHomeLink(context)`.
        buffer.append(getMenuItemClassActive(id, context));
        buffer.append("\"");
        if (isDifferentSource(id, context)) {
            buffer.append(" href=\"");
            buffer.append(getHomeLink(context));
            buffer.append("\"");
        }
        buffer.append(">\n");
        buffer.append("<div class=\"main_menu_item_icon\"></div>\n");
        buffer.append("<span>");
        buffer.append(Localizer.translate("menu.steps.title"));
        buffer.append("</span>\n");
        buffer.append("</a>\n");
        buffer.append("<a class=\"");
        buffer.append(getMenuItemClassFor(id, context));
        buffer.append("\"");
        // When allowed, the lexicon entry always links to the same fixed info page id.
        if (isAllowed(id, context)) {
            buffer.append(" href=\"");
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
        // The fullscreen container is written empty and hidden. Its slides come from the swiper
        // script emitted in the head, and the close link uses the same page id.
        if (hasFullscreen) {
            buffer.append("<div class=\"swiper-container-full  swiper-container-full-hidden\">\n");
            buffer.append("<div class=\"swiper-wrapper\"></div>\n");
            buffer.append("<div class=\"swiper-pagination\"></div>\n");
            buffer.append("<a class=\"swiper-loupe icon-zoom-out\" href=\"javascript:closeDiaporamaFullscreen('id_page_poi');\">\n");
            buffer.append("</a>\n");
            buffer.append("</div>");
        }
        // This closes the outer wrapper div opened before `main_content`.
        buffer.append("</div>\n");
        // Video setup is placed at the end of the body, after all list markup. The inline video
        // data comes before the `guide_video` library that follows.
        if (hasVideo) {
            buffer.append("<script type=\"text/javascript\" language=\"JavaScript\">");
            buffer.append(buildVideoScripts(upperItems, lowerItems));
            buffer.append("</script>");
        }
        if (hasVideo) {
            buffer.append("<script type=\"text/javascript\" src=\"");
            buffer.append(assetResolver.resolve("/js/guide_video.min.js", true));
            buffer.append("\"></script>");
        }
        // Runs once the DOM is ready. It sets up ghost-click prevention and the bottom-button
        // scroll behavior. It also runs the thumbnail slideshow, audio player, long description
        // and scroll steps, each only if its page-level flag is set.
        StringBuffer result = buffer.append("<script>\n").append("        $(document).ready(function() {\n")
                .append("            preventGhostClick(500);\n").append("            if (hasDiapo)\n")
                .append("                initDiaporamaThumb('id_page_poi', diapoDelai, hasFS);\n")
                .append("            displayBottomButtonWrapperScroll('id_page_poi');\n")
                .append("            if (hasAudio) {\n").append("                initPlayerAudio();\n")
                .append("                bindProgressbarTap();\n").append("            }\n")
                .append("            if (hasLongDescription)\n").append("                bindLongDescription();\n")
                .append("            if (hasElementToScrollTo)\n").append("\t\t\t\tscrollToPos(posToScrollTo);\n")
                .append("        });\n").append("    </script>\n").append("</body>\n").append("</html>\n");
        // Returns the finished HTML together with the original request entity.
        return new NamedItem(result.toString(), entity);
    }
}
